/*
 * Handles taps on rows of the habitat's pending upgrades. The right action hands the upgrade to
 * the shared speed-up helper, and a row tap opens details for the building the upgrade targets.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class HabitatBuildingUpgradeSectionListener extends
		DefaultSectionListener {
	public HabitatBuildingUpgradeSectionListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		/* items event */
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView scv = (SectionCellView)pEvent.getView();
			// Unlike the building list, rows here hold the upgrade itself, so the details key
			// comes from its target building id.
			BuildingUpgrade upgrade = (BuildingUpgrade) pEvent.getItem().getObject();
			if (scv.isRightActionClicked(pEvent)) {
				BuildingBasicSectionListener.onSpeedupUpgrade(controller, scv, upgrade);
			} else if (scv.isItemViewClicked(pEvent)) {
				Bundle args = new Bundle();
				args.putBoolean("fromOverview", true);
				args.putInt("buildingPk", upgrade.getBuildingTargetId());
				controller.parent().openController(BuildingDetailsController.class, args);
			}
		}
		// Returns true for every event, whatever was clicked.
		return true;
	}
}

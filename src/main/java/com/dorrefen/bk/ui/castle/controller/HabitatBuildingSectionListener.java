/*
 * Handles taps on rows of the habitat's building list. A right-action tap hands the row's upgrade
 * id to the shared building listener. A tap on the row itself opens the details screen for that
 * building.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.ui.castle.section.BuildingBasicInformationSection;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class HabitatBuildingSectionListener extends DefaultSectionListener {
	public HabitatBuildingSectionListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView scv = (SectionCellView)pEvent.getView(); 
			// Rows in this section hold build-cost containers, which carry both the building shown
			// and the upgrade id used for the right action.
			BuildingBasicInformationSection.BuildCostContainer buildCostContainer = (BuildingBasicInformationSection.BuildCostContainer) pEvent.getItem().getObject();
			Building building = buildCostContainer.currentBuilding;
			int buildingId = building.primaryKey;
			if (scv.isRightActionClicked(pEvent)) {
				BuildingBasicSectionListener.onUpgradeBuilding(controller, buildCostContainer.buildingUpgradeId);
			} else if (scv.isItemViewClicked(pEvent)) {
				Bundle args = new Bundle();
				// The details screen gets the building's primary key plus a flag marking that it
				// was opened from this overview.
				args.putBoolean("fromOverview", true);
				args.putInt("buildingPk", buildingId);
				controller.parent().openController(BuildingDetailsController.class, args);
			}
		}
		// Every event is reported as handled, including events for items that are not cell views.
		return true;
	}
}

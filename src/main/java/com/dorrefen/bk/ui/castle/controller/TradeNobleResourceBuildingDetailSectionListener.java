/*
 * Opens the gold-for-resource exchange screen when a sub-type 0 building row is tapped, but only
 * if the selected habitat contains that building, passing the wanted resource key and the building
 * key as arguments.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;
import android.util.Pair;

import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

public class TradeNobleResourceBuildingDetailSectionListener extends
		DefaultSectionListener {

	public TradeNobleResourceBuildingDetailSectionListener(
		final ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(final SectionEvent pEvent) {
		boolean clicked = false;

		switch (pEvent.getItem().getSubType()) {
			case 0:
				// Rows of sub-type 0 carry a pair of a building and the resource key it trades
				// for; the cast is unchecked.
				final Pair<Building, Integer> pair = (Pair<Building, Integer>) pEvent.getItem().getObject();
				final Building building = pair.first;
				final Integer resourceKey = pair.second;
				if (context.session.getSelectedHabitat().getBuildings().contains(building.primaryKey)) {

					final Bundle arguments = new Bundle();
					arguments.putInt(TradeNobleResourcesForPremiumItemController.KEY_WANTED_RESOURCE, resourceKey);
					// This key must match the string TradeNobleResourcesForPremiumItemController
					// reads in onViewCreated.
					arguments.putInt("currentBuilding", building.primaryKey);

					controller.parent().openController(TradeNobleResourcesForPremiumItemController.class, arguments);
				}
				// The tap counts as handled even when the building is absent and nothing opens.
				clicked = true;
				break;
		}
		return clicked;
	}

}

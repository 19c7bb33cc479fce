/*
 * Opens the resource exchange screen when a market rate row is tapped, but only if the selected
 * habitat owns the building tied to that row.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.util.Pair;

import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

public class MarketRatedSectionListener extends DefaultSectionListener {

	public MarketRatedSectionListener(ListViewController pController) {

		super(pController);
	}


	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {

		boolean handled = false;

		// Only subtype 0 rows are handled; every other subtype returns false.
		int subType = pEvent.getItem().getSubType();
		switch (subType) {
			case 0:
				@SuppressWarnings("unchecked")
				Pair<Building, Integer> pair = (Pair<Building, Integer>) pEvent.getItem().getObject();
				Building building = pair.first;
				Integer resourceId = pair.second;
				// only open the exchange if the selected habitat has this building
				if (context.session.getSelectedHabitat().getBuildings().contains(building.primaryKey)) {
					UnitAndResourceController.openExchangeResourceController(controller, building.primaryKey, resourceId);
				}
				// The event is consumed even when the habitat lacks the building, so such a tap
				// silently does nothing.
				handled = true;
				break;
			default:
				break;
		}
		return handled;
	}
}

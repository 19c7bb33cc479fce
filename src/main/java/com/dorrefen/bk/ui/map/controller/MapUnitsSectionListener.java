package com.dorrefen.bk.ui.map.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.castle.controller.HabitatUnitController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

/**
 * Section click listener that opens a {@link HabitatUnitController} displaying the available,
 * defending or attacking units.
 * 
 */
public class MapUnitsSectionListener extends DefaultSectionListener {
	
	private final PublicHabitat mDestinationHabitat;
	
	/**
	 * Chooses the unit list to open. 2 and 4 lead to the same stationed-units screen, and 3 to the
	 * attacking one.
	 */
	private final int mType;
	
	
	public MapUnitsSectionListener(ListViewController pController, PublicHabitat pTarget, int pType) {
		super(pController);
		mType = pType;
		mDestinationHabitat = pTarget;
	}
	
	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean processed = false;
		// Any tap on the cell counts; unlike the action listener, the tapped area is not checked.
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			// types: 2 available, 3 attacking, 4 defending units
			switch (mType) {
			case 2:
				onShowSendDefendingUnitsHome();
				processed = true;
				break;
			case 3:
				onShowUnitAttacking();
				processed = true;
				break;
			case 4:
				onShowSendDefendingUnitsHome();
				processed = true;
				break;
			default:
				break;
			}
		}
		return processed;
	}
	
	/**
	 * Shows the units stationed at the destination habitat: available units for own habitats,
	 * defending units otherwise.
	 */
	public void onShowSendDefendingUnitsHome() {
		Bundle bundle = new Bundle();
		// The screen type comes from ownership, not from mType. A habitat missing from the
		// player's private habitats gets 4 (defending); an own habitat gets 2 (available).
		if (controller.session().player.getPrivateHabitats().get(mDestinationHabitat.getId()) == null){
			bundle.putInt("type", 4);
		} else {
			bundle.putInt("type", 2);
		}
		bundle.putInt("destHabitatId", mDestinationHabitat.getId());
		controller.parent().openController(HabitatUnitController.class, bundle);
	}
	
	/**
	 * Shows all attacking units on the destination habitat.
	 */
	public void onShowUnitAttacking() {
		Bundle bundle = new Bundle();
		// Always the attacking list, whoever owns the habitat.
		bundle.putInt("type", 3);
		bundle.putInt("destHabitatId", mDestinationHabitat.getId());
		controller.parent().openController(HabitatUnitController.class, bundle);
	}
	
}

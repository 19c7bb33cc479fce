/*
 * Handles taps in the habitat section of a player profile. A click on the item view of a sub-type
 * 0 cell casts the item object to PublicHabitat and asks the controller to show that habitat on
 * the map. All other taps are ignored, and the method returns false in every path.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class PlayerProfileHabitatEventListener extends DefaultSectionListener {

	public PlayerProfileHabitatEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			boolean aResult = false;
			SectionCellView aView = (SectionCellView) pEvent.getView();
			if (aView.isItemViewClicked(pEvent)) {
				switch (pEvent.getItem().getSubType()) {
				case 0:
					// A sub-type 0 cell must carry a PublicHabitat as its object, or this cast
					// fails.
					PublicHabitat habitat = (PublicHabitat) pEvent.getItem().getObject();
					controller.showOnMap(habitat);
					break;
				}
			}
			return aResult;
		}
		return false;
	}

}

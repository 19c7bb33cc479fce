/*
 * Responds to taps on offerwall cells. For sub-type 0 it treats the item object as an Offerwall
 * and shows its offers for the current player and the selected server world. Other sub-types and
 * item types do nothing, and the method returns false in every path.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.store.sponsorpay.Offerwall;

public class OfferwallEventListener extends DefaultSectionListener {
	public OfferwallEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView aView = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
			case 0:
				Offerwall offerwall = (Offerwall) pEvent.getItem().getObject();
				BkServerWorld r = context.worlds.getSelected();
				// Needs a selected world, because its identifier is passed to showOffers together
				// with the player id.
				offerwall.showOffers(context.session.player.getId(), r.identifier);
				break;
			}
		}
		return false;
	}
}

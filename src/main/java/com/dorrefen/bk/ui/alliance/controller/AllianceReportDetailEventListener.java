/*
 * Opens the profile behind a tapped row in an alliance report. Sub type 1 opens a player profile.
 * Sub type 2 opens an alliance profile, but only when the row carries a BkServerAllianceRanking.
 * It returns true only when a profile was opened.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.view.SectionCellView;

public class AllianceReportDetailEventListener extends DefaultSectionListener {

	public AllianceReportDetailEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean clicked = false;
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			// The click check comes before the switch, so no sub type reacts to any other event.
			if (view.isItemViewClicked(pEvent)) {
				switch (pEvent.getItem().getSubType()) {
				case 1: // player
					// Sub type 1 rows must carry a PublicPlayer; only its id is passed on.
					PublicPlayer player = (PublicPlayer) pEvent.getItem()
							.getObject();
					PlayerProfileController.onShowPlayerProfile(controller,
							player.getId());
					clicked = true;
					break;
				case 2: // alliance
					// Sub type 2 rows holding any other object are ignored and return false.
					if (pEvent.getItem().getObject() instanceof BkServerAllianceRanking) {
						BkServerAllianceRanking alliance = (BkServerAllianceRanking) pEvent
								.getItem().getObject();
						AllianceProfileController
								.onShowAllianceProfile(controller, alliance.id);
						clicked = true;
					}
					break;
				default:
					break;
				}
			}
		}
		return clicked;
	}
}

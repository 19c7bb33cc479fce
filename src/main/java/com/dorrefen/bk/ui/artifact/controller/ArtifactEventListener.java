/*
 * Turns clicks in the main artifact list into opening ArtifactInventarController for the matching
 * slot. A slot-view click passes the clicked view id on directly. A click on a small artifact cell
 * maps the artifact's position back to its slot's view id through cellIds. Both paths build the
 * same bundle in onShowArtifactInventar. setPlayerArtifacts must have been called before a cell
 * click, because that path sends mPlayerArtifacts.
 */
package com.dorrefen.bk.ui.artifact.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.ArtifactSlotViewSection;
import com.dorrefen.bk.ui.view.SectionCellView;

public class ArtifactEventListener extends DefaultSectionListener {

	/************** LOCAL VARS **********************/
	private PlayerArtifacts mPlayerArtifacts;

	public ArtifactEventListener(ListViewController pController) {
		super(pController);
	}
	
	/**
	 * ArtifactController.generateSectionList sets this to its working copy.
	 */
	public void setPlayerArtifacts(PlayerArtifacts pPlayerArtifacts) {
		mPlayerArtifacts = pPlayerArtifacts;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		
		// ********* ARTIFACT SLOT VIEW SECTION **************
		if (pEvent.getItem().isOfType(ArtifactSlotViewSection.class)) {
			ArtifactSlotViewSection view = (ArtifactSlotViewSection) pEvent.getView();

			if (view.isSlotClicked(pEvent)) {
				// The slot path sends the list carried by the item, not mPlayerArtifacts.
				PlayerArtifacts playerArtifacts = (PlayerArtifacts) pEvent.getItem().getObject();
				onShowArtifactInventar(playerArtifacts, pEvent.getViewId());
			}
		}
		
		// ************ SECTION CELL VIEWS *****************
		else if (pEvent.getItem().isOfType(SectionCellView.class)) {
			@SuppressWarnings("unused")
			SectionCellView view = (SectionCellView) pEvent.getView();
			
			switch (pEvent.getItem().getSubType()) {
			// ************ ARTIFACT SMALL **********
			case 1:
				PlayerArtifact playerArtifact = (PlayerArtifact) pEvent.getItem().getObject();
				for (int[] cellId : ArtifactSlotViewSection.cellIds) {
					// Matches the artifact's position against each slot's bit. If no row matches,
					// nothing opens.
					if (cellId[2] == playerArtifact.getPosition()) {
						onShowArtifactInventar(mPlayerArtifacts, cellId[0]);
						break;
					}
				}
				break;
			default:
				break;
			}
		}

		// Every path returns false.
		return false;
	}

	/**
	 * Requests ArtifactInventar to be shown.
	 */
	private void onShowArtifactInventar(PlayerArtifacts pPlayerArtifacts, int pSlotViewId) {
		Bundle b = new Bundle();
		b.putSerializable(ArtifactController.KEY_PLAYER_ARTIFACTS, pPlayerArtifacts);
		// set slot view position bit
		for (int[] cellId : ArtifactSlotViewSection.cellIds) {
			// When no row matches the view id, KEY_SLOT_VIEW_BIT is left out and the inventar
			// reads 0 for it.
			if (pSlotViewId == cellId[0] ) {
				b.putInt(ArtifactController.KEY_SLOT_VIEW_BIT, cellId[2]);
				break;
			}
		}
		controller.showModalController(ArtifactInventarController.class, b);		
	}
}

/*
 * Handles clicks in the inventory list by item subtype: 1 for a small artifact, 2 for buy, 3 for
 * remove. An item tap on subtype 1 or 2 opens ArtifactDetailController for the cell's artifact.
 * The right action closes the screen on subtype 1 and calls placeArtifact on subtype 2. A tap on
 * subtype 3 resets that artifact's position and closes. mController keeps a typed reference
 * because placeArtifact exists only on ArtifactInventarController.
 */
package com.dorrefen.bk.ui.artifact.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class ArtifactInventarEventListener extends  DefaultSectionListener {
	private ArtifactInventarController mController;

	public ArtifactInventarEventListener (ArtifactInventarController pController) {
		super(pController);
		mController = pController;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean returnValue = false;
		
		// ************ SECTION CELL VIEWS *****************
		if (pEvent.getItem().isOfType(SectionCellView.class)) {

			SectionCellView view = (SectionCellView) pEvent.getView();
			// Cast before the switch and may be null, which is why the branches check it.
			PlayerArtifact playerArtifact = (PlayerArtifact) pEvent.getItem().getObject();

			switch (pEvent.getItem().getSubType()) {
			
			// ********* ARTIFACT SMALL ************			
			case 1:
				if (view.isItemViewClicked(pEvent)) {
					if (playerArtifact != null)
						onShowArtifactDetails(playerArtifact);
				} else {
					if (view.isRightActionClicked(pEvent)) { 
						mController.close();
					}
				}
				break;

			// ********** ARTIFACT BUY **************
			case 2:
				if (view.isItemViewClicked(pEvent)) { 
					if (playerArtifact != null)
						onShowArtifactDetails(playerArtifact);
				} else if (view.isRightActionClicked(pEvent)) { 
					// Not null-checked here; placeArtifact calls setPosition on it.
					mController.placeArtifact(playerArtifact);
				}
				break;

			// ********** ARTIFACT REMOVE **************
			case 3:
				if (view.isItemViewClicked(pEvent)) { 
					// The remove tap is the only path that returns true.
					returnValue = true;
					if (playerArtifact != null)
						playerArtifact.setPosition(0);
					mController.close();
				}
				break;
			default:
				break;
			} 
		} 
		return returnValue;
	}

	/**
	 * Shows the details of the given artifact.
	 */
	private void onShowArtifactDetails(PlayerArtifact pa) {
		Bundle b = new Bundle();
		// Stored under KEY_PLAYER_ARTIFACT, the key ArtifactDetailController checks first.
		b.putSerializable(ArtifactController.KEY_PLAYER_ARTIFACT, pa);
		mController.showModalController(ArtifactDetailController.class, b);		
	}

}

/*
 * Builds the rows for choosing what goes into one artifact slot, the slot being picked by the bit
 * passed to setBit. It lists the slot's current artifact, then a clear-slot row when the slot is
 * occupied. After that come the unplaced artifacts, grouped by five type patterns, each group
 * under its own title.
 */
package com.dorrefen.bk.ui.artifact.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.artifact.section.ArtifactInventarSection;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.List;

public class ArtifactInventarDataSource extends DefaultDataSource {

	private PlayerArtifacts mPlayerArtifactList;
	private int mBit;

	public void setPlayerArtifacts(PlayerArtifacts pPlayerArtifacts) {
		mPlayerArtifactList = pPlayerArtifacts;
	}

	public void setBit(int pBit) {
		mBit = pBit;
	}
		
	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
		mItemList = new ArrayList<SectionItem>();

		mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.selectedartifactsectiontitle)));
		// getByPositionBit may return null; the current-artifact row is still added and the
		// section shows an empty-slot text for it, while the clear-slot row is added only when an
		// artifact is present.
		PlayerArtifact currentPlacesArtifact = mPlayerArtifactList.getByPositionBit(mBit);
		mItemList.add(new SectionItem(SectionCellView.class, currentPlacesArtifact, ArtifactInventarSection.TYPE_CURRENT_ARTIFACT));
		if (currentPlacesArtifact != null) {
			mItemList.add(new SectionItem(SectionCellView.class, currentPlacesArtifact, ArtifactInventarSection.TYPE_CLEAR_SLOT));
		}

		// Each pattern pairs by index with the title at the same position in
		// sectionTitleResourceIdentifierArray, so both arrays must keep the same length and order.
		Integer[][] artifactPatternArray = {
					Artifact.TYPE_ALL_COSTS,
					Artifact.TYPE_PRODUCTION,
					Artifact.TYPE_ATTACK,
					Artifact.TYPE_DEFENSE,
					Artifact.TYPE_ALL_SPEED};

		Integer[] sectionTitleResourceIdentifierArray = {
				R.string.bkserverartifacttypepayless ,
				R.string.bkserverartifacttypegeneratemore,
				R.string.bkserverartifacttypeattackstronger,
				R.string.bkserverartifacttypedefendstronger,
				R.string.bkserverartifacttypemovefaster
		};

		for (int i=0; i<artifactPatternArray.length; i++) {
			Integer[] artifactPattern = artifactPatternArray[i];
			List<PlayerArtifact> playerArtifactList = mPlayerArtifactList.filterByType(artifactPattern);
			// The header depends on the whole filtered group, but only artifacts with position 0
			// become rows, so a group whose artifacts are all placed shows its title alone.
			if (!playerArtifactList.isEmpty()) {
				mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(sectionTitleResourceIdentifierArray[i])));
				for (PlayerArtifact playerArtifact : playerArtifactList) {
					if (playerArtifact.getPosition() == 0) {
						mItemList.add(new SectionItem(SectionCellView.class, playerArtifact, ArtifactInventarSection.TYPE_AVAILABLE_ARTIFACT));
					}
				}
			}
		}

		return this;
	}
}

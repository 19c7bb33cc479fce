/*
 * Builds the four rows of an artifact's detail screen: a header, the description, a "modifies"
 * category header and the bonus row.
 */
package com.dorrefen.bk.ui.artifact.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.ui.artifact.section.ArtifactDetailSection;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class ArtifactDetailDataSource extends DefaultDataSource{

	private PlayerArtifact mPlayerArtifact;
	private Artifact mArtifact;

	public void setPlayerArtifact(PlayerArtifact pPlayerArtifact) {
		mPlayerArtifact = pPlayerArtifact;
	}

	public void setArtifact(Artifact pArtifact) {
		mArtifact = pArtifact;
	}

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
		mItemList = new ArrayList<SectionItem>();
		// The header uses the owned PlayerArtifact when one was set, so the section can show its
		// expiry timer; otherwise it falls back to the plain Artifact.
		if (mPlayerArtifact != null) {
			mItemList.add(new SectionItem(SectionCellView.class, mPlayerArtifact, ArtifactDetailSection.TYPE_HEADER));
		} else {
			mItemList.add(new SectionItem(SectionCellView.class, mArtifact, ArtifactDetailSection.TYPE_HEADER));
		}
		// Description and bonus rows always read mArtifact, so setArtifact is needed even when a
		// player artifact is set.
		mItemList.add(new SectionItem(SectionCellView.class, mArtifact, ArtifactDetailSection.TYPE_DESCRIPTION));
		mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.modifies)));
		mItemList.add(new SectionItem(SectionCellView.class, mArtifact, ArtifactDetailSection.TYPE_BONUS));
		return this;
	}
}

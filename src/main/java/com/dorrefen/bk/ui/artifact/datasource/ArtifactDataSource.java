/*
 * Builds the ordered row list for the artifact overview screen from the player's artifacts. The
 * slot-pattern row comes first and every placed artifact (position not 0) follows it. The magic
 * effects are then split into active effects and pattern bonuses: rows for active effects are
 * inserted after the slot pattern, and pattern bonus rows are appended at the end.
 * setPlayerArtifacts must be called before generateSectionItemList, which iterates the stored
 * collection directly.
 */
package com.dorrefen.bk.ui.artifact.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.artifact.MagicEffect;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.ui.artifact.section.ArtifactSection;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.ArtifactSlotViewSection;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArtifactDataSource extends DefaultDataSource {
	
	private PlayerArtifacts mPlayerArtifacts;

	public void setPlayerArtifacts(PlayerArtifacts pPlayerArtifacts) {
		mPlayerArtifacts = pPlayerArtifacts;
	}

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
		mItemList = new ArrayList<SectionItem>();
		// Bonus Pattern section.
		mItemList.add(new SectionItem(ArtifactSlotViewSection.class, mPlayerArtifacts, ArtifactSection.TYPE_SLOT_PATTERN));
		for (PlayerArtifact artifact : mPlayerArtifacts) {
			if (artifact.getPosition() != 0) {
				mItemList.add(new SectionItem(SectionCellView.class, artifact, ArtifactSection.TYPE_USED_ARTIFACT));
			}
		}

		// calculateMagicEffect runs with the context before getMagicEffects is read, so the
		// effects sorted below come after that call.
		mPlayerArtifacts.calculateMagicEffect(context);

		Collection<MagicEffect> magicEffects = mPlayerArtifacts.getMagicEffects();
		List<MagicEffect> activeEffects = new ArrayList<MagicEffect>();
		List<MagicEffect> patternBonuses = new ArrayList<MagicEffect>();
		// An effect can land in both lists: one with a pattern and with player artifacts is shown
		// as a pattern bonus and also inside the bonus cell.
		for (MagicEffect magicEffect: magicEffects) {
		
			if (magicEffect.getPattern() != null) {
				patternBonuses.add(magicEffect);
			}
			
		    if (!magicEffect.getPlayerArtifacts().isEmpty()) {
		    	activeEffects.add(magicEffect);
		    }
		}
		
		// Without active effects only the info text is shown
		if (activeEffects.isEmpty()) {
			// Inserting at index 1 puts the info text between the slot-pattern row and the placed
			// artifacts.
			mItemList.add(1, SectionItem.createCategoryFooterItem(context.getString(R.string.artifactbaseinfotext)));
		} else {
			// Section title of the bonus overview.
			mItemList.add(1, SectionItem.createCategoryHeaderItem(context.getString(R.string.bonussectiontitle)));		
			// Bonus section
			mItemList.add(2, new SectionItem(SectionCellView.class, activeEffects, false, ArtifactSection.TYPE_MAGIC_EFFECT));
			// The inserts run in order at 1, 2 and 3, so with placed artifacts A and B the list
			// becomes pattern, bonus header, bonus cell, selected header, A, B.
			mItemList.add(3, SectionItem.createCategoryHeaderItem(context.getString(R.string.selectedartifactsectiontitle)));
		}
		
		if (!patternBonuses.isEmpty()) {
			mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.activepatternsectiontitle)));
			for(MagicEffect effect: patternBonuses) {
				mItemList.add(new SectionItem(SectionCellView.class, effect, false, ArtifactSection.TYPE_PATTERN_BONUS));
			}
		}
		
		return this;
	}
	
}

/*
 * Binds the artifact overview rows built by ArtifactDataSource to SectionCellView cells. Placed
 * artifacts show icon, name, bonus percent and an expiry countdown, and pattern bonuses show their
 * pattern name and extra percent. The single magic-effect row lists every active effect as a
 * bottom caption. The slot-pattern row uses ArtifactSlotViewSection, so the class check below
 * skips it and its subtype has no case.
 */
package com.dorrefen.bk.ui.artifact.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.game.artifact.ArtifactSummary;
import com.dorrefen.bk.model.game.artifact.MagicEffect;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtifactSection extends AbstractSection {

	public static final int TYPE_SLOT_PATTERN = 0;
	public static final int TYPE_USED_ARTIFACT = 1;
	public static final int TYPE_MAGIC_EFFECT = 2;
	public static final int TYPE_PATTERN_BONUS = 3;
	
	public ArtifactSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}

	/**
	 * Each tick writes the remaining time with seconds and the end date and time into the counting
	 * cell's secondary text; finishing does nothing.
	 */
	public ITimerItemListener timerListener = new ITimerItemListener() {
		@Override
		public void onTick(BkCountDownTimer pTimer) {
			((SectionCellView) pTimer.getView()).setSecondaryText(
					DateTimeUtils.getFormattedTimeWithSeconds(pTimer.getMillisLeft(context.session))
					+" - "+DateTimeUtils.getFormattedDateAndTime(context,pTimer.getEndTime()));
		}

		@Override
		public void onFinished(BkCountDownTimer pTimer) {

		}
	};

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {

		if (pItem.isOfType(SectionCellView.class)){
			SectionCellView view = (SectionCellView) pView;

			switch (pItem.getSubType()) {
				case TYPE_USED_ARTIFACT:

					PlayerArtifact playerArtifact = ((PlayerArtifact)pItem.getObject());
					view.setLeftIcon(playerArtifact.getArtifact().icon);
					view.setPrimaryText(context.getString(playerArtifact.getArtifact().name));

					ArtifactSummary as = context.artifactSummaryMap.get(Artifact.getNameForType(new Integer[]{playerArtifact.getArtifact().type, playerArtifact.getArtifact().target}));

					// The percent caption is added only when a summary exists for the artifact's
					// type and target.
					if (as != null) {
						view.addToRightCaptionSection(as.getIcon(),playerArtifact.getArtifact().getPercentAsAstring());
					}

					view.startTimer(this.timerController, playerArtifact.getExpirationDate(), timerListener);
					break;
				case TYPE_PATTERN_BONUS:

					MagicEffect magicEffect = (MagicEffect) pItem.getObject();
					view.setLeftIcon(magicEffect.getArtifactSummary().getIcon());
					view.setPrimaryText(context.getString(magicEffect.getPattern().artifactSpaces.name));
					// getSpecialPercent is turned into a percentage gain, e.g. 1.15 gives 1.15 *
					// 100 - 100, about 15.
					view.setRightText(Artifact.getPercentAsAstring(magicEffect.getSpecialPercent() * 100.0 - 100.0));
					break;
				case TYPE_MAGIC_EFFECT:

					// The row object is the whole list of active effects, created as an ArrayList
					// by ArtifactDataSource, so this one cell holds a caption per effect.
					List<MagicEffect> magicEffectList = (ArrayList<MagicEffect>) pItem.getObject();
					for(MagicEffect magicEffectItem: magicEffectList )
					{
						view.addToBottomCaptionSection(magicEffectItem.getArtifactSummary().getIcon(),magicEffectItem.getPercentageForGui());
					}
					break;
			}
		}
	}
}

/*
 * Binds the detail-screen rows built by ArtifactDetailDataSource to SectionCellView cells,
 * switching on the subtype constants. The header shows icon and name and, for an owned artifact,
 * starts a countdown whose ticks go through timerListener. The bonus row looks up an
 * ArtifactSummary in the context by the artifact's type and target.
 */
package com.dorrefen.bk.ui.artifact.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.game.Artifact;
import com.dorrefen.bk.model.game.artifact.ArtifactSummary;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

public class ArtifactDetailSection extends AbstractSection {

	/**
	 * These subtype values match the ones ArtifactDetailDataSource sets on its rows.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_DESCRIPTION = 1;
	public static final int TYPE_BONUS = 2;
	
	public ArtifactDetailSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}

	/**
	 * Each tick writes the remaining time with seconds, a dash and the end date and time into the
	 * ticking cell's secondary text; finishing does nothing.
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
			case TYPE_HEADER:
				// Only a PlayerArtifact carries an expiration date, so the timer is started in
				// this branch alone.
				if (pItem.getObject() instanceof PlayerArtifact) {
					PlayerArtifact playerArtifact = ((PlayerArtifact)pItem.getObject());
					view.setLeftIcon(playerArtifact.getArtifact().icon);
					view.setPrimaryText(context.getString(playerArtifact.getArtifact().name));
					view.startTimer(this.timerController, ((PlayerArtifact)pItem.getObject()).getExpirationDate(), timerListener);
				} else if (pItem.getObject() instanceof Artifact) {
					Artifact artifact = (Artifact)pItem.getObject();
					view.setLeftIcon(artifact.icon);
					view.setPrimaryText(context.getString(artifact.name));
				}
			break;
			case TYPE_DESCRIPTION:
				// The row object is cast to Artifact, which holds for the description rows built
				// by ArtifactDetailDataSource.
				view.setDescriptionText(context.getString(((Artifact)pItem.getObject()).description));
			break;
			case TYPE_BONUS:
				Artifact artifact = (Artifact)pItem.getObject();
				
				ArtifactSummary as = context.artifactSummaryMap.get(Artifact.getNameForType(new Integer[]{artifact.type, artifact.target}));
				
				// Without a matching summary the bonus cell gets no icon or text; with one, the
				// text is the percent string, a space and the summary title.
				if (as != null) {
					view.setLeftIcon(as.getIcon());
					view.setPrimaryText(""+artifact.getPercentAsAstring()+" "+context.getString(as.getTitle()));
				}

			break;
			}
		}

	}



	
}

/*
 * Binds the slot-selection rows built by ArtifactInventarDataSource to SectionCellView cells. It
 * fills in the slot's current artifact or an empty-slot text, a clear-slot button, and the
 * available artifacts with their expiry countdowns and a place action.
 */
package com.dorrefen.bk.ui.artifact.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

public class ArtifactInventarSection extends AbstractSection {

	/**
	 * These values are the subtypes ArtifactInventarDataSource gives its rows.
	 */
	public static final int TYPE_CURRENT_ARTIFACT = 1;
	public static final int TYPE_AVAILABLE_ARTIFACT = 2;
	public static final int TYPE_CLEAR_SLOT = 3;
		
	public ArtifactInventarSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}

	/**
	 * Each tick writes the remaining time with seconds and the end date and time into the cell's
	 * secondary text; finishing leaves the cell unchanged.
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

			// The cast happens before the switch and may yield null, which only the
			// current-artifact case checks for; the clear-slot row also carries the artifact but
			// uses only the fixed text.
			PlayerArtifact playerArtifact = (PlayerArtifact) pItem.getObject();

			switch (pItem.getSubType()) {
				case TYPE_CLEAR_SLOT:
					view.setPrimaryText(context.getString(R.string.clearartifactbaseslot));
					view.setButtonMode(true);
					break;
				case TYPE_AVAILABLE_ARTIFACT:
					view.setLeftIcon(playerArtifact.getArtifact().icon);
					view.setPrimaryText(context.getString(playerArtifact.getArtifact().name));
					view.startTimer(this.timerController, playerArtifact.getExpirationDate(), timerListener);
					view.setRightAction(R.drawable.place_artifact, 0);
				break;
				case TYPE_CURRENT_ARTIFACT:
					//empty slot
					if (playerArtifact == null){
						view.setPrimaryText(context.getString(R.string.emptyslot));
					}else{
						view.setLeftIcon(playerArtifact.getArtifact().icon);
						view.setPrimaryText(context.getString(playerArtifact.getArtifact().name));
						view.startTimer(this.timerController, playerArtifact.getExpirationDate(), timerListener);
						view.setRightAction(R.drawable.place_artifact, 0);
					}

			}
		}



	}
}

/*
 * Renders rows of an alliance ranking list. Subtypes 0 and 1 show up and down arrows; subtype 2
 * shows one BkServerAllianceRanking with its rank, name and points. Two settings from the
 * constructor steer the output: one picks between total-based and average-based text, the other is
 * an alliance id to highlight. The text colour and right icon depend on whether the session player
 * has a private alliance and how it relates to the row.
 */
package com.dorrefen.bk.ui.profile.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AllianceUtils;

public class AllianceRankingsSection extends AbstractSection {
	/**
	 * When true, rank and main text use the average values and the total goes in brackets; when
	 * false, it is the other way round.
	 */
	private final boolean mAverageMode;

	/**
	 * Id of an alliance whose name is drawn in red, unless it is the player's own alliance.
	 */
	private final int mCentralAllianceId;

	public AllianceRankingsSection(ISectionDataSource dataSource,
			BkActivity pActivity, boolean averageMode, int centralAllianceId,
			IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener) {

		super(dataSource, pActivity, pTimeController, pClickListener);
		this.mAverageMode = averageMode;
		this.mCentralAllianceId = centralAllianceId;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(android.view.View, com.dorrefen.bk.ui.common.datasource.SectionItem)
	 */
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		// Views that are not SectionCellView are left unchanged.
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;
			switch (pItem.getSubType()) {
			case 0:
				view.setCenteredIcon(android.R.drawable.arrow_up_float);
				break;
			case 1:
				view.setCenteredIcon(android.R.drawable.arrow_down_float);
				break;
			// For example, rankAverage 3 and name "North" give a primary text of "3. North" in
			// average mode.
			case 2: {
				final BkServerAllianceRanking alliance = (BkServerAllianceRanking) pItem
						.getObject();
				if (mAverageMode) {
					view.setPrimaryText(context.getTextParser()
							.parseText(
									alliance.rankAverage + ". "
											+ alliance.name));
					view.setSecondaryText(
							context.getString(
								R.string.s_average,
								alliance.pointsAverage)
								+ " (" + alliance.points + " "
								+ context.getString(R.string.points) + ")");
				} else {
					view.setPrimaryText(context.getTextParser().parseText(
							alliance.rank + ". " + alliance.name));
					view.setSecondaryText(
							alliance.points
									+ " "
									+ context.getString(R.string.points)
									+ " ("
									+ context.getString(
											R.string.s_average,
											alliance.pointsAverage)
									+ ")");
				}

				// With no private alliance, or an id of zero or below, every row is black with the
				// neutral icon and diplomacy is not looked up.
				if (context.session.player.getPrivateAlliance() == null
						|| context.session.player.getPrivateAlliance().getId() <= 0) {
					view.setPrimaryTextColorRes(R.color.text_black);
					view.setRightIcon(R.drawable.alliance_neutral);
				} else {

					final Integer allianceId = context.session.player
							.getPrivateAlliance().getId();

					// Checked in this order: the player's own alliance is green even when it is
					// also the highlighted id.
					if (alliance.id == allianceId) {
						view.setPrimaryTextColorRes(R.color.darkgreen);
					} else if (alliance.id == mCentralAllianceId) {
						view.setPrimaryTextColorRes(R.color.red);
					} else {
						view.setPrimaryTextColorRes(R.color.text_black);
					}

					view.setRightIcon(AllianceUtils.getDiplomacyDrawable(
							context.session.player, alliance.id,
							0));
				}
				// The tag holds the ranking object, so code that only has the view can reach the
				// alliance it shows.
				pView.setTag(alliance);
			}
			}
		}
	}
}

/*
 * Fills SectionCellView rows whose object is an AllianceClash. Each row gets an attack icon, the
 * parsed name of the affected habitat and a timer that runs until the clash's event date and is
 * driven by the shared timer controller. Rows of subtype 1 also get a right icon for the diplomacy
 * relation between the current player and the owner of the affected habitat. Other item types are
 * left unchanged.
 */
package com.dorrefen.bk.ui.alliance.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.util.DateTimeUtils;

/**
 * Section for the Alliance
 * <p/>
 * generates view out of the sections
 */
public class AllianceClashSection extends AbstractSection {

	public AllianceClashSection(ISectionDataSource dataSource, BkActivity pActivity,
		IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(final View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			// Declared final because the timer listener below writes into this view.
			final SectionCellView view = (SectionCellView)pView;
			final AllianceClash clash = (AllianceClash)pItem.getObject();

			view.setLeftIcon(R.drawable.transit_attack);
			view.setPrimaryText(context.getTextParser().parseText(clash.getAffectedHabitat().getName()));

			/* Updates the remaining time on every tick and shows the finished text at the end. */
			ITimerItemListener listener = new ITimerItemListener() {
				@Override
				public void onTick(BkCountDownTimer pTimer) {
					// Each tick writes the timer's end time, formatted as date and time, into the
					// secondary text.
					view.setSecondaryText(
						DateTimeUtils.getFormattedTimerDateAndTime(context, pTimer.getEndTime()));
				}

				@Override
				public void onFinished(BkCountDownTimer pTimer) {
					view.setSecondaryText(context.getString(R.string.finished));
				}
			};
			// The clash's event date is passed as the timer target, and the listener keeps the
			// secondary text in step until onFinished replaces it.
			view.startTimer(timerController, clash.getEventDate(), listener);
			switch (pItem.getSubType()) {
				case 1:
					// The relation icon is chosen from the affected owner's alliance id and player
					// id, both compared against the session player.
					view.setRightIcon(AllianceUtils.getDiplomacyDrawable(context.session.player,
						clash.getAffectedHabitat().getPlayer().getAlliance().getId(),
						clash.getAffectedHabitat().getPlayer().getId()));
					break;
				default:
					break;
			}
		}
	}



}

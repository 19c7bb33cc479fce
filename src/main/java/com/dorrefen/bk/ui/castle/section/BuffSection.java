/*
 * Fills the cell for each buff row with its icon, a title that carries the buff's bonus as a whole
 * percent, and the buff's lifetime. When the selected habitat holds a matching buff that has not
 * expired, the cell gets a countdown whose listener rewrites the secondary text on each tick and
 * when it ends. The activate action is always set on the right for this subtype.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.game.Buff;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

public class BuffSection extends AbstractSection {
	public static final int TYPE_BUFF = 0;

	public BuffSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if(pItem.isOfType(SectionCellView.class)) {
			Buff buff = (Buff) pItem.getObject();
			SectionCellView cellView = (SectionCellView) pView;
			switch (pItem.getSubType()) {
			case TYPE_BUFF:
				cellView.setLeftIcon(buff.iconId);
				// The percentage is a multiplier, so 1.25 becomes (0.25 * 100) = 25. The int cast
				// truncates toward zero.
				cellView.setPrimaryText(context.getString(buff.titleId, (int) ((buff.percentage - 1) * 100)));
				// Lifetime seconds become milliseconds, so 3600 gives 3,600,000. This static text
				// stays until a running timer overwrites it.
				cellView.setSecondaryText(DateTimeUtils.getFormattedTimeWithSeconds(buff.lifetimeInSeconds * 1000));
				
				// The listener reads the cell from the timer and checks its type instead of
				// capturing the enclosing cellView. Updates therefore land on whatever view the
				// timer reports.
				ITimerItemListener listener = new ITimerItemListener() {
					@Override
					public void onTick(BkCountDownTimer pTimer) {
						if(pTimer.getView() instanceof SectionCellView) {
							SectionCellView cellView = (SectionCellView) pTimer.getView();
							cellView.setSecondaryText(DateTimeUtils.getFormattedTimerDateAndTime(context, pTimer.getEndTime()));
						}
					}

					@Override
					public void onFinished(BkCountDownTimer pTimer) {
						if(pTimer.getView() instanceof SectionCellView) {
							SectionCellView cellView = (SectionCellView) pTimer.getView();
							cellView.setSecondaryText(context.getString(R.string.finished));
						}
					}
				};
				
				// A null result means the buff is not active in the selected habitat, so no timer
				// starts and the lifetime text stays.
				HabitatBuff hb = context.session.getSelectedHabitat().getHabitatBuffByBuffId(buff.primaryKey);
				if(hb != null && !hb.isExpired(context.session)) {
					cellView.startTimer(timerController, hb.getExpirationDate(), listener);
				}
				cellView.setRightAction(R.drawable.buff_activate, 0);
				break;
			}
		}
	}
}

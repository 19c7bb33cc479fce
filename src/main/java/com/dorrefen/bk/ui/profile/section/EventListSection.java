/*
 * Renders rows for tracked events from an EventContainer held by each item. The title is always
 * shown. When the container has an expiration date, a countdown runs on the shared timer
 * controller and each tick rewrites the secondary text as the base text plus the time left.
 * Without a date, the base text is shown as is.
 */
package com.dorrefen.bk.ui.profile.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

public class EventListSection extends AbstractSection {

	/**
	 * The only subtype this section fills; other subtypes leave the view unchanged.
	 */
	public static final int TYPE_EVENT = 1;
	
	public EventListSection(ISectionDataSource dataSource,
			BkActivity pActivity,
			IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;
			switch (pItem.getSubType()) {
			case TYPE_EVENT:
				final EventContainer eventContainer = (EventContainer) pItem.getObject();
				view.setPrimaryText(eventContainer.title);
				
				if(eventContainer.expirationDate != null) {
					final BkDate expirationDate = eventContainer.expirationDate;
					// The listener captures the view and container, so each tick updates the row
					// that was bound here.
					final ITimerItemListener listener = new ITimerItemListener() {
						@Override
						public void onTick(BkCountDownTimer pTimer) {
							// The text is rebuilt from secondaryText on every tick, so the time
							// part never piles up.
							view.setSecondaryText(eventContainer.secondaryText + " - " + DateTimeUtils.getFormattedTimeWithSeconds(expirationDate, 
									context.session));
						}
						
						@Override
						public void onFinished(BkCountDownTimer pTimer) {}
					};
					// The timer is driven by the section's inherited timerController, shared with
					// other timed rows.
					view.startTimer(timerController, expirationDate, listener);
				} else {
					view.setSecondaryText(eventContainer.secondaryText);
				}
				
				view.setLeftIcon(eventContainer.drawableId);
									
				break;
			}
		}
	}
	
	/**
	 * Plain holder the data source fills for each event row; only title, expirationDate,
	 * secondaryText and drawableId are read here.
	 */
	public static class EventContainer {
		public TrackableEventDefinition event;
		public BkDate expirationDate;
		public CharSequence title;
		public CharSequence secondaryText;
		/**
		 * Resource id passed straight to setLeftIcon.
		 */
		public int drawableId;
	}

}

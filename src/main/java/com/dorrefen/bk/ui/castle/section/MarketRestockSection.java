/*
 * Sets up the single restock cell with a fixed icon, title and info icon, then puts it in one of
 * two states. While the selected habitat's next legal restock date lies after the session time,
 * the cell is disabled and runs a countdown. Each tick writes the formatted end time, and the
 * finish resets the cell and calls setupViewItem again so the state is decided afresh. Otherwise
 * the cell becomes a button, enabled only when the computed restock gold amount is non-zero.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.Date;

public class MarketRestockSection extends AbstractSection {

	public MarketRestockSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
	}
	
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;
			
			view.setLeftIcon(R.drawable.restock_resources);
			view.setPrimaryText(this.context.getString(R.string.fill_up_the_stock));
			view.setRightIcon(android.R.drawable.ic_menu_info_details);
			
			// Stays false when there is no next restock date or that date is not after the session
			// time, which sends the cell to the button branch below.
			boolean timerStarted = false;
			
			if (!(this.context.session.getSelectedHabitat().getNextLegalRestockDate() == null)) {
				// Uses the session's time as now, so a restock date equal to that time counts as
				// passed.
				if (this.context.session.getSelectedHabitat().getNextLegalRestockDate().after(new Date(this.context.session.getTime()))) {
					ITimerItemListener listener = new ITimerItemListener() {
						@Override
						public void onTick(BkCountDownTimer pTimer) {
							if (pTimer.getView() instanceof SectionCellView) {
								SectionCellView view = (SectionCellView) pTimer.getView();
								
								view.setSecondaryText(DateTimeUtils.getFormattedTimerDateAndTime(MarketRestockSection.this.context, pTimer.getEndTime()));
							}
						}

						@Override
						public void onFinished(BkCountDownTimer pTimer) {
							if (pTimer.getView() instanceof SectionCellView) {
								final SectionCellView view = (SectionCellView) pTimer.getView();
								// The reset comes before the second setupViewItem pass, which
								// re-reads the restock date and takes the button branch once it no
								// longer lies after the session time.
								view.resetView(MarketRestockSection.this, pItem);
								setupViewItem(view, pItem);
							}
						}
					};
					
					view.startTimer(this.timerController, this.context.session.getSelectedHabitat().getNextLegalRestockDate(), listener);

					// Both the view and the item are disabled so the cell can't be used while the
					// countdown runs.
					view.setEnabled(false);
					pItem.setClickable(false);

					timerStarted = true;
				}
			}
			
			if (!timerStarted) {
				view.setButtonMode(true);

				// Both flags are set in either case, so a cell that the timer path disabled
				// earlier is enabled again here when the gold amount is non-zero.
				if (HabitatUtils.calculateRestockGoldAmount(this.context) == 0) {
					view.setEnabled(false);
					pItem.setClickable(false);
				} else {
					view.setEnabled(true);
					pItem.setClickable(true);
				}
			}
		}
	}
}

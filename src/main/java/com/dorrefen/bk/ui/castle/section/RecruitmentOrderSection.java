/*
 * Shows each pending unit recruitment order as a cell with the unit's name and icon, and attaches
 * a countdown timer to the order's completion time. On each tick the listener rewrites the
 * secondary text with the next unit's completion; when more than one unit is left, it adds the
 * remaining count and the total time left. On finish it shows the finished text. Both callbacks
 * and the initial setup end in updateState, which picks the right-hand action icon (speed up,
 * finish or plain) and disables the action once the completion time has passed.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.ui.common.controller.ITimerItemListener;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.HabitatUtils;

public class RecruitmentOrderSection extends AbstractSection {

	public RecruitmentOrderSection(ISectionDataSource pDataSource, BkActivity pActivity,
	        IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);

	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;
			final UnitOrder order = (UnitOrder) pItem.getObject();

			Unit unit = context.session.model.units.findById(order.getUnitId());
			view.setPrimaryText(context.getString(unit.nameId));
			view.setLeftIcon(unit.iconId);

			// listener for infos
			ITimerItemListener listener = new ITimerItemListener() {

				// Works on the view held by the timer rather than the captured one. The instanceof
				// check skips any timer bound to another view kind.
				public void onTick(BkCountDownTimer pTimer) {
					if (pTimer.getView() instanceof SectionCellView) {
						SectionCellView view = (SectionCellView) pTimer.getView();
						int ordersLeft = HabitatUtils.getUnitOrdersLeft(context, order);
						String nextUnitCompleted = HabitatUtils.getNextUnitOrderComplete(context, order);
						// With a single unit left, the total time equals the next completion, so
						// only that text is shown.
						if (ordersLeft > 1) {
							String allUnitsCompleted = DateTimeUtils.getFormattedTimeWithSeconds(pTimer.getMillisLeft(context.session));
							view.setSecondaryText(context.getString(R.string._xs_in_x, nextUnitCompleted, ordersLeft, allUnitsCompleted));
						} else {
							view.setSecondaryText(nextUnitCompleted);
						}
						// update the state of the view
						updateState(view, order);
					}
				}

				public void onFinished(BkCountDownTimer pTimer) {
					if (pTimer.getView() instanceof SectionCellView) {
						SectionCellView view = (SectionCellView) pTimer.getView();
						view.setSecondaryText(context.getString(R.string.finished));

						// update the state of the view
						updateState(view, order);
					}
				}
			};

			// start the timer with the view
			view.startTimer(timerController, order.getComplete(), listener);

			// update the state of the view
			updateState(view, order);
		}
	}

	/**
	 * Updates the view state and text.
	 * 
	 * @param pView
	 *            the view to update
	 * @param order
	 *            the data of the view
	 */
	private void updateState(SectionCellView pView, UnitOrder order) {
		// get the time
		Long timeToFinish = DateTimeUtils.getDeltaTimeMillisLeft(order.getComplete(), context.session);
		Integer timeToComplete = order.getDurationPerUnitInSeconds() * HabitatUtils.getUnitOrdersLeft(context, order) * 500;
		
		// finished
		if(HabitatUtils.canFinishOrder(context, order)) {
			// Finishing takes precedence over speeding up. If neither helper allows an action, the
			// view keeps the action state it already had.
			pView.setActionState(DrawableStates.STATE_SPEEDEDUP.getValue());
		}else if(HabitatUtils.canSpeedupOrder(context, order)) {
			pView.setActionState(DrawableStates.STATE_NORMAL.getValue());
		}
		
		// Sets the plain recruit drawable as the right action first, then the icon is chosen from
		// the action state below.
		pView.setRightAction(R.drawable.recruit, 0);
		// set other buttons
		if (pView.getActionState() == DrawableStates.STATE_NORMAL.getValue()) {
			pView.setRightActionIcon(R.drawable.recruit_speedup);
			pView.setRightActionEnabled(true);
		}else if(pView.getActionState() == DrawableStates.STATE_SPEEDEDUP.getValue()) {
			pView.setRightActionIcon(R.drawable.recruit_finish);
			pView.setRightActionEnabled(true);
		} else {
			// In any other state the plain icon is shown and the enabled flag is left as it was.
			pView.setRightActionIcon(R.drawable.recruit);
		}
		// set the action enabled
		if (timeToFinish <= 0) {
			// Once the completion time is at or before now, the action is disabled whatever state
			// was chosen above.
			pView.setRightActionEnabled(false);
		}
	}
}

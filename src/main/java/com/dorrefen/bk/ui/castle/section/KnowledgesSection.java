/*
 * Binds one row per knowledge in a research list and keeps each row's research button in step with
 * the selected habitat. setupViewItem sets the name, icon and research action. When the habitat
 * has an order for the knowledge, it also starts a countdown to the order's completion, and each
 * tick refreshes the row. updateState runs at bind time and on every tick and finish. It picks a
 * drawable state from whether the knowledge is learned, being researched or not started, then
 * picks the action icon from that state.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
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

import java.util.Date;

/**
 * UI section.
 * 
 */
public class KnowledgesSection extends AbstractSection {

	/**
	 * @param pSectionDataSource
	 * @param pActivity
	 * @param pTimeController
	 * @param pClickListener
	 */
	public KnowledgesSection(final ISectionDataSource pSectionDataSource, final BkActivity pActivity,
			final IControllerTimer pTimeController, final SectionListView.OnSectionItemEventListener pClickListener) {
		super(pSectionDataSource, pActivity, pTimeController, pClickListener);
	}

	/**
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(View, SectionItem)
	 */
	@Override
	public void setupViewItem(final View pView, final SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {

			SectionCellView v = (SectionCellView) pView;

			final Knowledge knowledge = (Knowledge) pItem.getObject();
			v.setPrimaryText(context.getString(knowledge.nameId));
			v.setLeftIcon(knowledge.iconId);
			v.setRightAction(R.drawable.research, 0);

			// If the selected habitat has an order for this knowledge, the row counts down;
			// otherwise only the static state is set.
			if (context.session.getSelectedHabitat().getHabitatKnowledgeOrders().contains(knowledge)) {

				final HabitatKnowledgeOrder order = context.session.getSelectedHabitat()
						.getHabitatKnowledgeOrders().findById(knowledge.primaryKey);

				ITimerItemListener timerListener = new ITimerItemListener() {
					public void onTick(BkCountDownTimer pTimer) {
						if (pTimer.getView() instanceof SectionCellView) {
							SectionCellView v = (SectionCellView) pTimer.getView();
							updateState(v, knowledge, order);
							// The secondary line shows the timer's end time formatted as a date
							// and time, not the time left.
							v.setSecondaryText(DateTimeUtils.getFormattedTimerDateAndTime(context, pTimer.getEndTime()));
						}
					}

					public void onFinished(BkCountDownTimer pTimer) {
						if (pTimer.getView() instanceof SectionCellView) {
							SectionCellView v = ((SectionCellView) pTimer.getView());
							updateState(v, knowledge, order);
							v.setSecondaryText(context.getString(R.string.finish));
						}
					}
				};
				v.startTimer(timerController, order.getComplete(), timerListener);

				// Runs once right after the timer starts, so the button is correct before the
				// first tick.
				updateState(v, knowledge, order);

			} else {
				updateState(v, knowledge, null);
			}
		}
	}

	/**
	 * @param pView
	 * @param pKnowledge
	 * @param pOrder
	 */
	private void updateState(final SectionCellView pView, final Knowledge pKnowledge,
			final HabitatKnowledgeOrder pOrder) {

		// Update buttons.
		if (context.session.getSelectedHabitat().getKnowledges().contains(pKnowledge.primaryKey)) {

			// Learned knowledge takes priority: the finished state is set even if an order is
			// still listed.
			pView.setActionState(DrawableStates.STATE_FINISHED.getValue());

		} else if (pOrder != null) {

			Long timeToFinish = DateTimeUtils.getDeltaTimeMillisLeft(pOrder.getComplete(), context.session);
			// Half of the order's duration in milliseconds. The order counts as sped up when its
			// duration factor is exactly 0.5 or when less than half its time is left. For a
			// 600-second order this is 300000; with 250000 ms left the state is sped up, and with
			// 400000 ms left it is normal.
			Integer halfTotalTime = pOrder.getDurationInSeconds() * 500; // durationInSeconds * 1000 /
																			// 2

			if (pOrder.getDurationFactor() == 0.5 || timeToFinish < halfTotalTime) {

				pView.setActionState(DrawableStates.STATE_SPEEDEDUP.getValue());
			} else {

				pView.setActionState(DrawableStates.STATE_NORMAL.getValue());
			}

			// The action stays enabled only while completion lies after the session's current
			// time; once that time is reached, the action is disabled.
			if (pOrder.getComplete().after(new Date(context.session.getTime()))) {
				pView.setRightActionEnabled(true);
			} else {
				pView.setRightActionEnabled(false);
			}
		} else {
			// With no order, the button is enabled only if HabitatUtils says the selected habitat
			// could research this knowledge.
			pView.setActionState(DrawableStates.STATE_NOT_STARTED_YET.getValue());
			if (HabitatUtils.couldResearchKnowledge(context.session.getSelectedHabitat(), pKnowledge,
					context.session)) {
				pView.setRightActionEnabled(true);
			} else {
				pView.setRightActionEnabled(false);
			}
		}

		// The icon follows the state just set: normal offers speed-up, sped up offers finish,
		// finished replaces the action with a plain clickable arrow, and any other state shows the
		// research icon.
		if (pView.getActionState() == DrawableStates.STATE_NORMAL.getValue()) {
			// researching
			pView.setRightActionIcon(R.drawable.research_speedup);
		} else if (pView.getActionState() == DrawableStates.STATE_SPEEDEDUP.getValue()) {
			// finishing
			pView.setRightActionIcon(R.drawable.research_finish);
		} else if (pView.getActionState() == DrawableStates.STATE_FINISHED.getValue()) {
			// research finished
			pView.setRightIcon(R.drawable.clickable_arrow);
		} else {
			// starting
			pView.setRightActionIcon(R.drawable.research);
		}
	}
}

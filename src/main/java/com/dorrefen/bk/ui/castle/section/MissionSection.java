/*
 * Fills mission rows with an icon, a name, an optional countdown and a right-hand action chosen
 * from the mission's state, and also fills a speed-up-all button row. A row whose pair carries a
 * HabitatMission starts a timer toward that mission's completion time. Each tick and the finish
 * rewrite the secondary text and call setMissionItemState again, so the action follows changes
 * such as a speed-up no longer being available. setMissionItemState first stores an action state
 * on the view and then reads it back to pick the action; subclasses override it to change that
 * second step.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkCountDownTimer;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.Mission;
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

public class MissionSection extends AbstractSection {
	/**
	 * These ids are public so the building subclass's switch can reuse them next to its own ids 0
	 * and 2.
	 */
	public static final int TYPE_SPEEDUP_ALL_MISSIONS = 1;
	public static final int TYPE_MISSION = 3;
		

	public MissionSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController,  SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}
	
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;
			
			switch(pItem.getSubType()) {
				case TYPE_SPEEDUP_ALL_MISSIONS:
					view.setPrimaryText(this.context.getString(R.string.speedup_all_running_missions));
					view.setButtonMode(true);
					view.setLeftIcon(R.drawable.mission_multi_speedup);
					break;
					
				case TYPE_MISSION:
					@SuppressWarnings("unchecked")
					Pair<Mission, HabitatMission> pair = (Pair<Mission, HabitatMission>) pItem.getObject();
					final Mission mission = pair.first;
					final HabitatMission habitatMission = pair.second;

					view.setLeftIcon(mission.iconId);
					view.setPrimaryText(this.context.getString(mission.nameId));

					// With no HabitatMission no timer is started, and the row goes straight to the
					// not-started state.
					if (habitatMission != null) {
						ITimerItemListener listener = new ITimerItemListener() {
							@Override
							public void onTick(BkCountDownTimer pTimer) {
								if (pTimer.getView() instanceof SectionCellView) {
									SectionCellView view = (SectionCellView) pTimer.getView();
									
									view.setSecondaryText(DateTimeUtils.getFormattedTimerDateAndTime(MissionSection.this.context, pTimer.getEndTime()));
									setMissionItemState(view, mission, habitatMission);
								}
							}
	
							@Override
							public void onFinished(BkCountDownTimer pTimer) {
								if (pTimer.getView() instanceof SectionCellView) {
									final SectionCellView view = (SectionCellView) pTimer.getView();
									setMissionItemState(view, mission, habitatMission);
									
									// Set after setMissionItemState so the finished label replaces
									// the last countdown text.
									view.setSecondaryText(MissionSection.this.context.getString(R.string.finished));
								}
							}
						};
						view.startTimer(this.timerController, habitatMission.getComplete(), listener);
						// Called right away so the action is correct before the first tick
						// arrives.
						setMissionItemState(view, mission, habitatMission);
					} else {
						setMissionItemState(view, mission, null);
					}
					break;
			}
		}
	}
	
	/**
	 * Works in two steps: it maps the mission to an action state, then sets the right-hand items
	 * from that state as stored on the view.
	 */
	protected void setMissionItemState(SectionCellView pView, Mission pMission, HabitatMission pHabitatMission) {
		final Habitat aHabitat = this.context.session.getSelectedHabitat();
		
		if (!(pHabitatMission == null)) {
			// A running mission that can no longer be sped up counts as speeded up, and one that
			// still can counts as normal.
			if (!pHabitatMission.canSpeedUp()) {
				pView.setActionState(DrawableStates.STATE_SPEEDEDUP.getValue());
			} else {
				pView.setActionState(DrawableStates.STATE_NORMAL.getValue());
			}
		} else {
			pView.setActionState(DrawableStates.STATE_NOT_STARTED_YET.getValue());
		}

		if (!(pView.getActionState() == DrawableStates.STATE_NOT_STARTED_YET.getValue())) {
			// Every started mission gets the mission action button set again; the not-started case
			// only sets its icon below.
			pView.setRightAction(R.drawable.mission, 0);
			
		}
		
		if (pView.getActionState() == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
			pView.setRightActionIcon(R.drawable.mission);
			
			// No selected missions are passed here, and the action is enabled only when the check
			// passes against the habitat's resources.
			if (HabitatUtils.couldStartMission(aHabitat, aHabitat.getResources(), pMission, null, this.context.session)) {
				pView.setRightActionEnabled(true);
			} else {
				pView.setRightActionEnabled(false);
			}
		} else if (pView.getActionState() == DrawableStates.STATE_NORMAL.getValue()) {
			pView.setRightActionIcon(R.drawable.mission_speedup);
			pView.setRightActionEnabled(true);
		} else if (pView.getActionState() == DrawableStates.STATE_SPEEDEDUP.getValue()) {
			// A speeded-up mission has no action left, so all right-hand items are hidden.
			pView.hideAllRightItems();
		}

	}
}

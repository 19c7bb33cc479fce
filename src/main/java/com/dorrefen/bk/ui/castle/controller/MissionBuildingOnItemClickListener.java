/*
 * Adds multi-selection to mission rows on a building screen, on top of the single-mission actions
 * of its parent listener. The parent runs first. Subtypes the parent leaves unhandled (0 and 2)
 * toggle multi-selection mode, run all selected missions, or select every mission. Once the parent
 * has handled a subtype 3 row, a tap on its right checkbox also updates the selection in the
 * shared data source. After a selection change the rows are refreshed so they show the new
 * selection state.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.util.Pair;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.ui.castle.datasource.MissionBuildingDataSource;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class MissionBuildingOnItemClickListener extends
		MissionOnItemSectionListener {

	private final MissionBuildingDataSource mDataSource;
	private final ListViewController mListView;

	public MissionBuildingOnItemClickListener(ListViewController pController,
			MissionBuildingDataSource pDataSource) {
		super(pController);
		this.mDataSource = pDataSource;
		this.mListView = pController;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		// The parent returns true for SectionCellView rows of subtype 1 or 3, so only other
		// subtypes reach the branch below.
		boolean handled = super.onActionPerformed(pEvent);

		if (!handled) {
			if (pEvent.getItem().isOfType(SectionCellView.class)) {
				SectionCellView view = (SectionCellView) pEvent.getView();

				switch (pEvent.getItem().getSubType()) {
				case 0:
					// On the subtype 0 header row, the right action runs the selected missions;
					// any other tap flips multi-selection mode.
					if (view.isRightActionClicked(pEvent)) {
						// execute all mission
						onExecuteMultiMissions();
					} else {
						// toggle selection mode
						mDataSource.setMultiSelectionEnabled(
								!mDataSource.isMultiSelectionEnabled(),
								mListView.context());
						// Notifies BUILDING_DETAILS observers so views bound to the building
						// redraw after the mode change.
						context.session
								.notifyObservers(Controller.OBSERVER_TYPE.BUILDING_DETAILS);
					}
					handled = true;
					break;
				case 2:
					// select all missions
					onSelectAllMissions();
					handled = true;
					break;
				default:
					break;
				}
			}
		} else if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
			case 3:
				// select mission
				if (view.isRightCheckBoxClicked(pEvent)) {
					@SuppressWarnings("unchecked")
					Pair<Mission, HabitatMission> missionPair = (Pair<Mission, HabitatMission>) pEvent
							.getItem().getObject();
					Mission mission = missionPair.first;
					// The event's selected flag is the new selection state for this mission,
					// stored in the data source.
					mDataSource.selectMission(mission, pEvent.isSelected(),
							mListView.context());
					// Refreshes every SectionCellView row so checkboxes and header counts match
					// the data source.
					mListView.updateRowsByType(SectionCellView.class, -1);
					handled = true;
				}
				break;
			default:
				break;
			}
		}
		return handled;
	}

	private void onSelectAllMissions() {
		mDataSource.onSelectAllMissions(mListView.context());
		mListView.updateRowsByType(SectionCellView.class, -1);
	}

	/**
	 * Executes all selected multiple missions at the same time
	 */
	public void onExecuteMultiMissions() {
		final MissionList missions = mDataSource.getSelectedMissions();
		// A null or empty selection sends no request.
		if (missions != null && missions.size() > 0) {
			controller.runNetworkTask(new NetworkTask() {

				@Override
				public void doNetwork() throws NetworkException,
						NetworkClientCommand {
					// All selected missions go in one request as the list's URL-string form, for
					// the habitat selected when the task runs.
					context.session.executeMissions(
							context.session.getSelectedHabitat().getId(),
							missions.valuesUrlString());
				}
			});
		}
	}

}

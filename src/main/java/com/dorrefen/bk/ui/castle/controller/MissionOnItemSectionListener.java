/*
 * Handles taps on mission rows for the selected habitat. Subtype 1 rows offer a speed-up of every
 * running mission. Subtype 3 rows carry a Mission, and according to the tap region and button
 * state they start it, speed it up or open its details. Both speed-up paths show a confirm dialog
 * that checks gold at click time. They then either open the gold dialog or send a network request.
 * A subclass adds multi-selection and relies on this method returning true for subtypes 1 and 3.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;
import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.HabitatMissions;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class MissionOnItemSectionListener extends DefaultSectionListener {

	public MissionOnItemSectionListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean handled = false;

		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();

			// Any subtype other than 1 or 3 returns false, which lets a subclass handle it.
			switch (pEvent.getItem().getSubType()) {
			case 1:
				// speed up all missions
				onSpeedUpAllMissions();
				handled = true;
				break;
			case 3:
				@SuppressWarnings("unchecked")
				Pair<Mission, HabitatMission> missionPair = (Pair<Mission, HabitatMission>) pEvent
						.getItem().getObject();

				if (view.isRightActionClicked(pEvent)) {
					// speed up or execute mission with one click
					int actionState = view.getActionState();
					// NOT_STARTED_YET starts the mission, and NORMAL offers a speed-up. Any other
					// state does nothing.
					if (actionState == DrawableStates.STATE_NOT_STARTED_YET
							.getValue()) {
						onExecuteMission(missionPair.first);
					} else if (actionState == DrawableStates.STATE_NORMAL
							.getValue()) {
						onSpeedupMission(missionPair.first);
					}
				} else if (view.isItemViewClicked(pEvent)) {
					// show mission details
					onShowMissionDetails(missionPair.first.primaryKey);
				}
				// Set for every subtype 3 tap, including taps that match neither the action button
				// nor the item view.
				handled = true;
				break;
			default:
				break;
			}
		}
		return handled;
	}

	/**
	 * Opens the mission details for the given mission
	 * @param pMissionId
	 */
	private void onShowMissionDetails(Integer pMissionId) {
		MissionDetailController.onShowController(controller, pMissionId);
	}

	/**
	 * Speeds up all running missions for that habitat dependent on how many are
	 * counting unspeeded
	 */
	public void onSpeedUpAllMissions() {
		final HabitatMissions habitatMissions = context.session
				.getSelectedHabitat().getRunningMissions();
		// The total cost is computed once, when the dialog is built. The OK handler compares it
		// with the gold balance current at click time.
		final Integer cost = HabitatUtils.getAllMissionsTotalCost(context.session);
		String title = context.getString(R.string.speedup_mission);

		// The count shown is the number of running missions not yet sped up, taken from the
		// habitat's running missions.
		String message = context
				.getString(
						R.string.mission_time_reduction_for_x1_d_missions_costs_x2_d_x3_you_have_x4_d_x5,
						habitatMissions.getUnspeededMissionsCount(), cost,
						context.getString(R.string.gold),
						context.session.player.getGold(),
						context.getString(R.string.gold));

		final IBkDialog dialog = new BkAlertDialog.Builder(controller.activity()).setTitle(title).setMessage(message)
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	
			        @Override
			        public void onClick(DialogInterface pDialogInterface, int pWhich) {
				        //show dialog to buy more gold
				        if (context.session.player.getGold() < cost) {
					        // For example, a cost of 40 with 35 gold opens the gold dialog for 40,
					        // while 40 gold or more sends the request.
					        controller.showGoldDialog(cost);
				        } else {
					        controller.activity().runNetworkTask(new NetworkTask() {
	
						        @Override
						        public void doNetwork() throws NetworkException,
						                NetworkClientCommand {
	
							        // Sends only the habitat id, so the request carries no list of
							        // missions to speed up.
							        context.session
							                .speedupMissions(context.session.getSelectedHabitat().getId());
						        }
	
					        });
				        }
				        // Dismissed after either branch.
				        pDialogInterface.dismiss();
			        }
	
		        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	
			        @Override
			        public void onClick(DialogInterface pDialogInterface, int pWhich) {
				        pDialogInterface.dismiss();
			        }
	
		        }).build();
		
		dialog.show();
	}

	private void onExecuteMission(final Mission pMission) {
		// Starts the mission right away with no dialog, passing the whole Mission object.
		controller.activity().runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException {
				context.session.executeMission(context.session
						.getSelectedHabitat().getId(), pMission);
			}
		});
	}

	private void onSpeedupMission(final Mission pMission) {
		final String title = context.getString(R.string.speedup_mission);

		// Cost and name come from the Mission; the gold shown is the balance when the dialog was
		// built.
		final String message = context
				.getString(R.string.mission_time_reduction_for_x_costs_xs_x_you_have_xs_x,
						context.getString(pMission.nameId),
						pMission.buildSpeedupCost,
						context.getString(R.string.gold),
						context.session.player.getGold(),
						context.getString(R.string.gold));

		IBkDialog dialog = new BkAlertDialog.Builder(controller.activity())
		        .setTitle(title)
		        .setMessage(message)
		        .setPositiveButton(R.string.ok,
		                new DialogInterface.OnClickListener() {
	
			                @Override
			                public void onClick(DialogInterface pDialogInterface,
			                        int pWhich) {
	
				                //show dialog to buy more gold
				                if (context.session.player.getGold() < pMission.buildSpeedupCost) {
					                // Uses the mission's buildSpeedupCost for both the check and
					                // the gold dialog request.
					                controller.showGoldDialog(pMission.buildSpeedupCost);
				                } else {
					                controller.runNetworkTask(new NetworkTask() {
	
						                @Override
						                public void doNetwork()
						                        throws NetworkException,
						                        NetworkClientCommand {
	
							                // Identifies the mission by primaryKey for the habitat
							                // selected when the task runs.
							                context.session.speedupMission(
							                        context.session.getSelectedHabitat().getId(),
							                        pMission.primaryKey);
						                }
	
					                });
				                }
				                pDialogInterface.dismiss();
			                }
		                }).setNegativeButton(R.string.cancel,
		                new DialogInterface.OnClickListener() {
	
			                @Override
			                public void onClick(DialogInterface pDialogInterface,
			                        int pWhich) {
				                pDialogInterface.dismiss();
			                }
	
		                }).build();

		dialog.show();
	}
}

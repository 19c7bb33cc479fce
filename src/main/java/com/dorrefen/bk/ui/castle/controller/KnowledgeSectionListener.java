/*
 * Routes clicks on knowledge list rows to the matching research action, according to which part of
 * a row was tapped and the state of its action button. A tap on the action area starts a research,
 * offers a speed-up or offers an instant finish. A tap elsewhere opens the knowledge details. The
 * speed-up and finish paths first show a confirm dialog. On OK they check the player's gold
 * against the knowledge's speed-up cost, and then either open the gold dialog or send a network
 * request for the selected habitat.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

/**
 * {@link DefaultSectionListener} implementation to handle click events of the Knowledge list.
 */
public class KnowledgeSectionListener extends DefaultSectionListener {

	public KnowledgeSectionListener(ListViewController pController) {

		super(pController);
	}


	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		// Only rows built from SectionCellView are handled; any other row returns false so the
		// event can be handled elsewhere.
		boolean handled = false;
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			Knowledge knowledge = (Knowledge) pEvent.getItem().getObject();
			// The right action button picks the step from its drawn state; a tap anywhere else on
			// the row opens the details.
			if (view.isRightActionClicked(pEvent)) {
				// A state matching none of the three checked values does nothing, but the event
				// still counts as handled.
				int actionState = view.getActionState();
				if (actionState == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
					onResearchKnowledge(knowledge);
				} else if (actionState == DrawableStates.STATE_NORMAL.getValue()) {
					onSpeedUpResearch(knowledge);
				} else if (actionState == DrawableStates.STATE_SPEEDEDUP.getValue()) {
					onFinishResearch(knowledge);
				}
			} else {
				onShowKnowledgeDetails(((Knowledge) pEvent.getItem().getObject()).primaryKey);
			}
			// Set for every SectionCellView row, so a tap on the action button in an unlisted
			// state is also consumed.
			handled = true;
		}

		return handled;
	}


	/**
	 * Opens the knowledge details for the knowledge with the given id.
	 * 
	 * @param pKnowledgeId
	 */
	public void onShowKnowledgeDetails(Integer pKnowledgeId) {

		// Passes this listener's controller so the details controller can open from the current
		// screen.
		KnowledgeDetailController.onShowKnowledgeDetails(controller, pKnowledgeId);
	}


	/**
	 * Starts the research for the given Knowledge
	 */
	public void onResearchKnowledge(final Knowledge knowledge) {

		// Goes through the activity's runNetworkTask, unlike the speed-up and finish requests,
		// which use the controller's runNetworkTask.
		controller.activity().runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException {

				// The habitat id is read when the task runs, not when the row was tapped, so it
				// follows whichever habitat is selected at that moment.
				context.session.researchKnowledge(context.session.getSelectedHabitat().getId(), knowledge);
			}
		});
	}


	/**
	 * Asks the user to speed up the research for gold.
	 */
	public void onSpeedUpResearch(final Knowledge pKnowledge) {

		final String title = context.getString(R.string.speedup_research);

		String gold = context.getString(R.string.gold);
		// The gold shown in the message is read once, when the dialog is built; the OK handler
		// reads the balance again before deciding.
		String msg = context.getString(R.string.research_time_reduction_for_x_costs_xs_x_you_have_xs_x, context.getString(pKnowledge.nameId),
		        pKnowledge.buildSpeedupCost, gold, context.session.player.getGold(), gold);

		final IBkDialog dialog = new BkAlertDialog.Builder(controller.activity()).setTitle(title).setMessage(msg)
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface pDialogInterface, int pWhich) {

				        // show dialog to buy more gold
				        if (context.session.player.getGold() < pKnowledge.buildSpeedupCost) {
					        // Re-checks gold at the moment of the click, for example cost 30 with
					        // 20 gold opens the gold dialog asking for 30, while 30 gold or more
					        // sends the speed-up.
					        controller.showGoldDialog(pKnowledge.buildSpeedupCost);
				        } else {
					        speedUpResearch(pKnowledge);
				        }
				        // The dialog is dismissed after either branch, so it never stays open
				        // behind the gold dialog or the network task.
				        pDialogInterface.dismiss();
			        }
		        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {

				        dialog.dismiss();
			        }
		        }).build();

		dialog.show();
	}


	/**
	 * Finishes the research instantly (with the payment of gold)
	 */
	public void onFinishResearch(final Knowledge pKnowledge) {

		final String title = context.getString(R.string.finish_research);

		String gold = context.getString(R.string.gold);
		// Shows the same buildSpeedupCost field as the speed-up dialog, and the OK handler
		// compares gold against that same field.
		String msg = context.getString(R.string.finishing_the_research_x_instantly_costs_xs_x_you_have_xs_x, context.getString(pKnowledge.nameId),
		        pKnowledge.buildSpeedupCost, gold, context.session.player.getGold(), gold);

		final IBkDialog dialog = new BkAlertDialog.Builder(controller.activity()).setTitle(title).setMessage(msg)
		        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface pDialogInterface, int pWhich) {

				        //show dialog to buy more gold
				        if (context.session.player.getGold() < pKnowledge.buildSpeedupCost) {
					        controller.showGoldDialog(pKnowledge.buildSpeedupCost);
				        } else {
					        // With enough gold this sends the finish request. With too little,
					        // only the gold dialog opens and no request is sent.
					        finishResearch(pKnowledge);
				        }
				        pDialogInterface.dismiss();
			        }
		        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {

				        dialog.dismiss();
			        }
		        }).build();

		dialog.show();
	}


	private void finishResearch(final Knowledge knowledge) {

		controller.runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {

				// Identifies the knowledge by primaryKey only, whereas the start-research call
				// passes the whole Knowledge object.
				context.session.finishKnowledgeResearch(context.session.getSelectedHabitat().getId(), knowledge.primaryKey);
			}
		});
	}


	private void speedUpResearch(Knowledge pKnowledge) {

		// The final copy lets the anonymous NetworkTask capture the parameter.
		final Knowledge knowledge = pKnowledge;
		controller.runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {

				context.session.speedupKnowledgeResearch(context.session.getSelectedHabitat().getId(), knowledge.primaryKey);
			}
		});
	}
}

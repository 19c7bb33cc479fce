/*
 * Handles taps on the market restock row. A tap on the right icon opens an HTML info dialog. A tap
 * anywhere else opens a confirm dialog that states the restock gold cost and how often a restock
 * is allowed. On OK, the dialog either opens the gold dialog or sends a restock request for the
 * selected habitat, passing along the cost that was shown.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.InfoDialog;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.dialog.IBkDialog;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class MarketRestockSectionListener extends DefaultSectionListener {

	public MarketRestockSectionListener(ListViewController pController) {

		super(pController);
	}


	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {

		boolean handled = false;
		// Non-SectionCellView rows are not handled and return false.
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			if (view.isRightIconClicked(pEvent)) {
				// Only the right icon opens the info page; every other tap on the row goes to the
				// restock dialog.
				new InfoDialog(controller.activity(), "RestockResourceInfo.html").show();
			} else {
				onRestockResources();
			}
			// Both the info and restock paths count as handled.
			handled = true;
		}

		return handled;
	}


	/**
	 * Opens a dialog to ask the user for buying the restock for the given amount of
	 * gold. If the user does not own enough gold, the gold dialog is shown instead.
	 */
	public void onRestockResources() {

		// gold amount needed to restock the currently selected Habitat
		final int premiumItem = HabitatUtils.calculateRestockGoldAmount(context);
		// build the AlertDialog
		// set text in Content View
		final IBkDialog dialog = new BkAlertDialog.Builder(controller.activity()).setTitle(R.string.additional_upgrade_slot)
		        .setMessage(
		                context.getString(R.string.filling_up_the_stock_of_resources_costs_x1_d_gold_coins_you_own_x2_d_gold_coins,
		                        premiumItem, (context.session.player.getGold()))
		                        + context.getString(R.string.its_only_possible_to_fill_up_the_stock_every_xs,
		                                context.session.defaultvalues.restockingResourcesSecondsToWaitForNext / 3600)).setPositiveButton(
		                R.string.ok, new DialogInterface.OnClickListener() {

			                // The cost used here is the premiumItem captured when the dialog was
			                // built; it is not recalculated at click time.
			                @Override
			                public void onClick(DialogInterface dialog, int which) {

				                // Dismissed first, before the gold check, so the dialog closes on
				                // both paths.
				                dialog.dismiss();
				                // The request goes ahead when gold equals the cost. For example, a
				                // cost of 50 with 50 gold restocks, while a cost of 51 with 50
				                // gold opens the gold dialog for 51.
				                if (premiumItem > context.session.player.getGold()) {
					                controller.showGoldDialog(premiumItem);
				                } else {
					                controller.runNetworkTask(new NetworkTask() {

						                @Override
						                public void doNetwork() throws NetworkException {

							                // Sends the cost computed on the client along with the
							                // selected habitat's id, which is read when the task
							                // runs.
							                context.session.restockResources(premiumItem, context.session.getSelectedHabitat().getId());
						                }
					                });
				                }
			                }
		                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			                @Override
			                public void onClick(DialogInterface dialog, int which) {

				                dialog.dismiss();
			                }
		                }).build();

		// The message above turns the wait seconds into hours with integer division, so 86400
		// shows as 24 and 5400 shows as 1. Showing the dialog sends nothing; a request only goes
		// out from the OK handler.
		dialog.show();
	}
}

/*
 * Handles taps on cells of the transit list and sends each one to the right action, keyed by the
 * item's subtype. Subtype 0 is a single transit: a tap on the cell opens its detail view, and its
 * right actions open a send-support or send-attack screen or speed the transit up. Subtype 1 opens
 * the transit list for one habitat. Subtype 2 speeds up all returning transits. Both speedup paths
 * first show a confirmation dialog. On OK they compare the cost with the player's gold and either
 * open the gold dialog or run a network task on the session.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

/**
 * This is the {@link EventListener} for the {@link TransitSection}.
 * 
 */
public class TransitEventListener extends DefaultSectionListener {

	/**
	 * Constructor
	 * 
	 * @param pController The {@link Controller} this {@link EventListener} belongs to.
	 */
	public TransitEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean clicked = false;

		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			final SectionCellView sectionCell = (SectionCellView) pEvent.getView();
			// One Bundle is shared by all cases, but only the branches that open another
			// controller fill it.
			final Bundle arguments = new Bundle();

			switch (pEvent.getItem().getSubType()) {
			// Single transit
			case 0:
				// The transit is read before the click test because both the cell tap and the
				// right actions need it.
				Transit transit = (Transit) pEvent.getItem().getObject();
				if (sectionCell.isItemViewClicked(pEvent)) {
					// TransitDetailController.onCreate reads the transit back under this same
					// "currentTransit" key, so the two must stay in step.
					arguments.putSerializable("currentTransit", transit);
					arguments.putSerializable("currentHabitat", context.session
							.getSelectedHabitat().getName());
					controller.parent().openController(TransitDetailController.class, arguments);
					clicked = true;
				}
				else if (sectionCell.isRightActionClicked(pEvent)) {
					// Action id 0 opens a send screen for this transit and action id 1 speeds it
					// up; any other id is ignored and returns false.
					switch (pEvent.getActionId()) {
					case 0:
						// A transit of type DEFENSE gets a support screen and every other type
						// gets an attack screen; both pass the transit's destination and id as
						// arguments.
						if (transit.getType() == Transit.DEFENSE) {
							UnitAndResourceController.openSendSupportController(controller, transit);
						}
						else {
							UnitAndResourceController.openSendAttackController(controller, transit);
						}
						clicked = true;
						break;
					case 1:
						onSpeedupReturningTransit(transit);
						clicked = true;
						break;
					default:
						break;
					}
				}
				break;
			// Transit habitat
			case 1:
				if (sectionCell.isItemViewClicked(pEvent)) {
					@SuppressWarnings("unchecked")
					Pair<PublicHabitat, Boolean> habitatPair = (Pair<PublicHabitat, Boolean>) pEvent.getItem()
							.getObject();
					// The pair carries the habitat in first; second is passed on unchanged under
					// the IsFromUnitOverview flag.
					arguments.putSerializable("Habitat", habitatPair.first);
					arguments.putBoolean("IsFromUnitOverview",
							habitatPair.second);
					controller.parent().openController(TransitController.class, arguments);
					clicked = true;
				}
				/*
				 * Nothing else shall happen if you click on the image or move button
				 */
				break;
			// Speed up transits
			case 2:
				if (sectionCell.isItemViewClicked(pEvent)) {
					// For this subtype the item object is the total gold cost of speeding up all
					// returning transits.
					int goldAmount = (Integer) pEvent.getItem().getObject();
					speedupAllReturningTransits(goldAmount);
				}
				break;
			default:
				break;
			}
		}
		return clicked;
	}


	// ---------------
	// START Speedup transits
	// -----------------
	/**
	 * Speedup all the returning transits.
	 * 
	 * @param pGoldAmount Amount of gold spending for speedup.
	 */
	private void speedupAllReturningTransits(final int pGoldAmount) {
		// The message fills two amount-and-currency pairs: first the cost, then the gold the
		// player owns when the dialog is built.
		new BkAlertDialog.Builder(controller.activity())
				.setTitle(R.string.speed_up_transit)
				.setMessage(
						R.string.speeding_up_all_transits_costs_x1_d_x2_you_own_x3_d_x4,
						pGoldAmount,
						context.getString(R.string.gold),
						controller.context().session.player.getGold(),
						context.getString(R.string.gold))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						pDialog.dismiss();
						// Gold is checked again when OK is pressed. For example, with a cost of 50
						// and 30 gold owned, the gold dialog opens with 50 and no request is sent.
						if (pGoldAmount > controller.context().session.player.getGold()) {
							controller.showGoldDialog(pGoldAmount);
						}
						else {
							NetworkTask task = new NetworkTask() {
								@Override
								public void doNetwork() throws NetworkException {
									// The habitat id is read from the current selection when the
									// network task runs, not when the dialog was shown.
									TransitEventListener.this.context.session.speedupAllReturningTransits(
											TransitEventListener.this.context.session.getSelectedHabitat().getId(),
											pGoldAmount);
								}
							};
							controller.runNetworkTask(task);
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).build().show();
	}

	/**
	 * Speedup a specific transit.
	 * 
	 * @param pTransit The {@link Transit} which should be speeded up.
	 */
	private void onSpeedupReturningTransit(final Transit pTransit) {
		// The cost is worked out once, so the amount shown, the amount checked and the amount sent
		// are the same value.
		final int goldAmount = pTransit.calculateSpeedupGoldAmount(controller.context());
		new BkAlertDialog.Builder(controller.activity())
				.setTitle(R.string.speed_up_transit)
				.setMessage(
						R.string.speeding_up_the_transit_costs_x1_d_gold_coins_you_own_x2_d_gold_coins,
						goldAmount, controller.context().session.player.getGold())
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						pDialog.dismiss();
						if (goldAmount > controller.context().session.player.getGold()) {
							controller.showGoldDialog(goldAmount);
						}
						else {
							NetworkTask task = new NetworkTask() {
								@Override
								public void doNetwork() throws NetworkException {
									// The request sends the transit's id together with the cost
									// that was worked out earlier.
									TransitEventListener.this.controller.context().session
											.speedupReturningTransit(pTransit.getId(), goldAmount);
								}
							};
							controller.runNetworkTask(task);
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).build().show();
	}

	// ---------------
	// END Speedup transits
	// -----------------
}

/*
 * Handles taps on the rows that list a habitat's unit orders. A tap on a row's right action offers
 * a speedup when the action state is normal, or an instant finish when the state shows the order
 * was already sped up. A tap elsewhere on the row opens the detail view of the ordered unit. Both
 * offers build a confirmation dialog whose price is the order amount times the unit's speedup
 * cost. On OK they compare that price with the player's gold and either open the gold dialog or
 * send the request as a network task.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class  RecruitmentOrdersSectionListener extends DefaultSectionListener {

	public RecruitmentOrdersSectionListener(final ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(final SectionEvent pEvent) {
		boolean clicked = false;
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView)pEvent.getView();
			if (view.isRightActionClicked(pEvent)) {
				final UnitOrder order = (UnitOrder)pEvent.getItem().getObject();
				// Any other action state matches neither branch and shows no dialog, though the
				// tap is still reported as handled.
				int state = view.getActionState();
				if (state == DrawableStates.STATE_NORMAL.getValue()) {
					onSpeedUpRecruiting(order);
				} else if (state == DrawableStates.STATE_SPEEDEDUP.getValue()) {
					onFinishRecruiting(order);
				}
			} else {
				final UnitOrder order = (UnitOrder)pEvent.getItem().getObject();
				// The order carries only a unit id, so the unit is looked up in the session model
				// to reach its primary key.
				final Unit unit = context.session.model.units.findById(order.getUnitId());
				onShowUnit(unit.primaryKey);
			}
			// Every SectionCellView tap returns true, whichever branch ran.
			clicked = true;
		}
		return clicked;
	}

	public void onShowUnit(final Integer pUnitPk) {
		UnitDetailController.showController(controller, pUnitPk);
	}

	public void onSpeedUpRecruiting(final UnitOrder pOrder) {
		final String title = context.getString(R.string.speedup_recruiting);
		final String coins = context.getString(R.string.gold);

		final Unit whichUnit = context.session.model.units.findById(pOrder.getUnitId());
		// For example, 20 units with a speedup cost of 2 cost 40 gold.
		final Integer totalCost = pOrder.getOrderAmount() * whichUnit.buildSpeedupCost;

		final String unitname = context.getString(whichUnit.nameId);
		// Arguments are the order amount, the unit name, the cost, the currency label, the current
		// gold and the label again.
		final String message = context.getString(R.string.reducing_recruition_time_for_xs_x_x_costs_xs_x_you_have_xs_x, pOrder.getOrderAmount(), unitname, totalCost, coins, context.session.player.getGold(), coins);
		new BkAlertDialog.Builder(controller.activity())
						.setTitle(title)
						.setMessage(message)
						// when user clicks on the OK button
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Gold is re-read at click time, so a balance change while the
								// dialog is open is taken into account; too little gold opens the
								// gold dialog with the needed cost.
								if (context.session.player.getGold() < totalCost) {
									controller.showGoldDialog(totalCost);
								} else {
									speedUpRecruiting(pOrder);
								}
								// The dialog is dismissed on both branches, whether the request
								// was sent or not.
								dialog.dismiss();
							}
						})
						// when user clicks on the CANCEL button
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
							}
						})
						.build()
						.show();
	}

	public void onFinishRecruiting(final UnitOrder pOrder) {
		final String title = context.getString(R.string.finish_recruiting);
		final String coins = context.getString(R.string.gold);

		final Unit whichUnit = context.session.model.units.findById(pOrder.getUnitId());
		// Priced the same way as a speedup: order amount times the unit's speedup cost.
		final Integer totalCost = pOrder.getOrderAmount() * whichUnit.buildSpeedupCost;

		final String unitname = context.getString(whichUnit.nameId);
		final String message = context.getString(R.string.finishing_recruiting_xs_x_x_instantly_costs_xs_x_you_have_xs_x, pOrder.getOrderAmount(), unitname, totalCost,
						coins, context.session.player.getGold(), coins);
		new BkAlertDialog.Builder(controller.activity())
						.setTitle(title)
						.setMessage(message)
						// when user clicks on the OK button
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								if (context.session.player.getGold() < totalCost) {
									controller.showGoldDialog(totalCost);
								} else {
									finishRecruiting(pOrder);
								}
								dialog.dismiss();
							}
						})
						// when user clicks on the CANCEL button
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
							}
						})
						.build()
						.show();
	}

	public void speedUpRecruiting(final UnitOrder pOrder) {
		// Only the request is sent; no post-execute step is given, so this method neither
		// refreshes nor closes the view.
		controller.runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				context.session.speedupRecruiting(pOrder.getId());
			}
		});
	}

	public void finishRecruiting(final UnitOrder pOrder) {
		controller.runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				context.session.finishRecruiting(pOrder.getId());
			}
		});
	}
}

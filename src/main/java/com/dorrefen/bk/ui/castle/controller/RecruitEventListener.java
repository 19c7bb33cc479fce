/*
 * Handles events from the recruit list: a sub-type 1 slider event stores the chosen amount in the
 * shared RecruitDataSource and refreshes the cell rows, and the slider's center button starts
 * recruiting that stored amount. Before recruiting, the selected habitat's unit order count is
 * compared with the default queue boundary. When the queue is full, a dialog offers an extra order
 * slot priced from the unit's speedup cost, and the request is sent with payment granted only
 * after a gold check. Each recruit plays the unit's sound, runs as a network task and closes the
 * controller afterwards.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.castle.datasource.RecruitDataSource;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SliderEventObject;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

public class RecruitEventListener extends DefaultSectionListener{
	/**
	 * Holds the amount between events: slider events write it here and the center button reads it
	 * back.
	 */
	private RecruitDataSource mDataSource;
	public RecruitEventListener(ListViewController pController, RecruitDataSource pDataSource) {
		super(pController);
		mDataSource = pDataSource;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.DefaultSectionListener#onActionPerformed(com.dorrefen.bk.ui.common.section.SectionEvent)
	 */
	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean clicked = false;
		if (pEvent.getItem().isOfType(BkSlider.class)) {
			final BkSlider view = (BkSlider)pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
				case 1:
					final Unit unit = (Unit)pEvent.getItem().getObject();
					// slider was moved: store the new amount
					SliderEventObject sliderEventObject = null;
					if (pEvent.isSliderEvent()) {
						sliderEventObject = pEvent.getSliderEvent();
						mDataSource.setProgress(sliderEventObject.getNewAmount());
						// Redraws the SectionCellView rows of sub-type 1 so they show the amount
						// just stored.
						controller.updateRowsByType(SectionCellView.class, 1);
						clicked = true;
						break;
					}
					// center button was clicked: recruit the selected amount
					else if (view.isCenterButtonClicked(pEvent)) {
						// The amount comes from the data source, not from this event, so it is the
						// last value a slider event stored.
						checkForRecruitingBoundaryList(unit, mDataSource.getProgress());
						clicked = true;
					}
					break;
			}
		}
		return clicked;
	}
	public void checkForRecruitingBoundaryList(final Unit pUnit, final int pAmount){
		// A queue at or above the boundary needs a paid extra slot; below it the recruit is sent
		// straight away with no slot charge.
		if (context.session.getSelectedHabitat().getUnitOrders().size() >= context.session.defaultvalues.habitatUnitRecruitingListBoundary) {
			String title = context.getString(R.string.additional_order_slot);
			final String coins = context.getString(R.string.gold);
			// The slot price grows with the amount: a speedup cost of 3 for 10 units gives 30
			// gold.
			final Integer cost = pUnit.buildSpeedupCost * pAmount;

			String message = context.getString(R.string.your_unit_order_queue_is_full_an_additional_slot_costs_xs_x_nyou_have_xs_x, cost, coins, context.session.player.getGold(), coins);
			new BkAlertDialog.Builder(controller.activity())
			.setTitle(title)
			.setMessage(message)
			// when user clicks on the OK button
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Gold is read again on click rather than when the message was built, so the
					// check uses the balance at confirmation time.
					if (context.session.player.getGold() < cost.intValue()) {
						controller.showGoldDialog(cost);
					} else {
						recruitUnit(pUnit,pAmount,true);
					}
					dialog.dismiss();
				}
			})
			// when user clicks on the CANCEL button
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.build()
			.show();
		}
		else{
			recruitUnit(pUnit,pAmount,false);
		}
	}
	/**
	 * paymentGranted tells the session whether the extra slot charge is accepted; it is true only
	 * on the full-queue dialog path.
	 */
	public void recruitUnit(final Unit pUnit,final int pAmount, final Boolean paymentGranted) {
		context.getSoundManager().playSfxSound(pUnit.soundId);
		controller.runNetworkTask(new NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException {
				context.session.recruitUnit(context.session.getSelectedHabitat()
								.getId(), paymentGranted, pUnit, pAmount);
			}

			@Override
			public void onPostExecute() {
				controller.close();
			}
		});
	}
}

/*
 * Reacts to the gold-for-resource exchange list. A sub-type 2 slider event turns the slider
 * position into a trading count through the exchange rate map and remembers that slider's
 * position. A sub-type 3 tap opens a confirmation that uses the stored position as the gold amount
 * and multiplies it by the rate under key 7 to show what will be received. After OK, the exchange
 * is sent as a network task, and the positions and trading count are then reset to zero.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.ui.castle.datasource.TradeNobleResourceForPremiumItemDataSource;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SliderEventObject;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.Map;

public class TradeNobleResourcesForPremiumItemSectionListener extends DefaultSectionListener {

	private final TradeNobleResourcesForPremiumItemController mController;
	private final TradeNobleResourceForPremiumItemDataSource mDataSource;

	public TradeNobleResourcesForPremiumItemSectionListener( final TradeNobleResourcesForPremiumItemController pController,
																													 final TradeNobleResourceForPremiumItemDataSource pDataSource) {
		super(pController);
		mController = pController;
		mDataSource = pDataSource;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean clicked = false;
		if(3 == pEvent.getItem().getSubType()) {
			onExchange();
			clicked = true;
		}

		if (2 == pEvent.getItem().getSubType()) {
			final SliderEventObject sliderEvent = pEvent.getSliderEvent();
			// Rates are keyed first by the wanted resource's primary key, then by slider id; for
			// example, a rate of 50 with the slider at 3 gives a trading count of 150.
			final int rate = mDataSource.getExchangeRateMap().get(mDataSource.getWantedResource().primaryKey).get(sliderEvent.getSliderId());

			mDataSource.setTradingCount(sliderEvent.getNewAmount() * rate);
			mDataSource.getSliderPositionMap().put(sliderEvent.getSliderId(), sliderEvent.getNewAmount());

			mController.updateRowsByType(SectionCellView.class, -1);
		}

		// Only the exchange tap returns true; slider events change state but report false.
		return clicked;
	}

	private void onExchange() {
		final GameResource wantedResource = mDataSource.getWantedResource();
		final Map<Integer, Integer> sliderPositionMap = mDataSource.getSliderPositionMap();
		final Map<Integer, Map<Integer, Integer>> exchangeRateMap = mDataSource.getExchangeRateMap();
		final int msgId;
		// Primary key 5 selects the copper wording; every other resource uses the silver wording.
		if(5 == wantedResource.primaryKey) {
			msgId = R.string.do_yo_like_to_trade_x1_d_gold_coins_for_x2_d_copper_you_have_x3_d_gold_coins;
		} else {
			msgId = R.string.do_you_like_to_trade_x1_d_gold_coins_for_x2_d_silver_you_have_x3_d_gold_coins;
		}

		int tmpResourceAmountToTrade = 0;
		// The loop keeps the value of the last entry iterated, so with a single slider this is
		// that slider's position.
		for (int resourcePosition : sliderPositionMap.values()) {
				 tmpResourceAmountToTrade = resourcePosition;
		}

		final int resourceAmountToTrade = tmpResourceAmountToTrade;
		// For example, 4 gold at a rate of 100 gives 400 of the wanted resource.
		final int resourceAmountToGet = exchangeRateMap.get(wantedResource.primaryKey).get(7) * resourceAmountToTrade;

		// A zero amount shows an error dialog instead of the confirmation.
		if (0 == resourceAmountToTrade) {
			mController.showErrorDialog(mController.getString(R.string.insuffient_capacity), mController.getString(R.string.alertmessagenoresourcesselected));
		} else {
			new BkAlertDialog.Builder(mController.activity())
			.setTitle(R.string.exchange_gold_for_goods)
			.setMessage(msgId, resourceAmountToTrade, resourceAmountToGet, mController.context().session.player.getGold())
			.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mController.runNetworkTask(new NetworkTask() {
							@Override
							public void doNetwork() throws NetworkException, NetworkClientCommand {
								mController.context().session.exchangeSpecialItems(wantedResource.primaryKey, resourceAmountToTrade);
								// The reset runs after the exchange call returns, so if
								// exchangeSpecialItems throws, the positions are kept.
								resetSliderPositions(sliderPositionMap);
							}
						});
					}
				})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.build().show();
		}
	}

	/**
	 * Writes zero through the entry set, which changes the data source's own map in place, and
	 * clears the trading count.
	 */
	private void resetSliderPositions(Map<Integer, Integer> sliderPositionMap) {
		mDataSource.setTradingCount(0);
		for (Map.Entry<Integer, Integer> entry : sliderPositionMap.entrySet()) {
			entry.setValue(0);
		}
	}

}

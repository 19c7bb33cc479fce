/*
 * Drives the resource exchange screen for one wanted resource and an optional unit, both read from
 * the fragment arguments. In global-silver mode with resource 6 wanted, amounts come from the
 * conquest-point exchange result and execution sends only the selected habitat ids. Otherwise each
 * habitat's smart exchange result gives the amount and unit count, and execution sends one smart
 * exchange entry per selected habitat. A habitat is selectable only while its computed amount is
 * positive.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.ResourceList;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.multihabitat.datasource.CaptionContainer;
import com.dorrefen.bk.ui.multihabitat.datasource.HabitatContainer;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.MultiHabitatResourceExchangeObject;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiHabitatExchangeController extends MultiHabitatController {

	/**
	 * Each instance keeps its own unit and wanted resource, set in its onCreate.
	 */
	@SuppressWarnings("hiding")
	private Unit mSelectedUnit;
	/**
	 * Looked up from the "mResourceId" argument. Every amount, icon and preferences key depends on
	 * it.
	 */
	private GameResource mWantedResource;
	/**
	 * Set once in onCreate. It chooses between the conquest-point path and the smart exchange path
	 * in every amount, caption and network call.
	 */
	private boolean isTradingGlobalSilver;

	@Override
	public void onCreate() {
		super.onCreate();
		Bundle args = getArguments();
		int selectedUnitId = args.getInt("currentUnit");
		// A unit id of 0 means no unit, which leaves mSelectedUnit null. Unit captions are then
		// skipped and the preferences key uses "xx".
		if (selectedUnitId != 0) {
			mSelectedUnit = session().model.units.findById(selectedUnitId);
		}
		else {
			mSelectedUnit = null;
		}
		mWantedResource = session().model.resources.findById(args.getInt("mResourceId"));
		isTradingGlobalSilver = isGlobalSilver() && mWantedResource.primaryKey == 6;
	}

	@Override
	public int getControllerTitle() {
		return R.string.exchange_resources;
	}

	@Override
	public int getRightSummaryIconId() {
		return R.drawable.trade;
	}

	@Override
	public int getExecuteIconId() {
		return mWantedResource.iconId;
	}

	@Override
	public int getExecuteTextId() {
		return R.string.exchange_resources;
	}

	@Override
	public String getInfoPage() {
		return "IntelligentResourceInfo.html";
	}

	@Override
	public boolean isHabitatSelectable(HabitatContainer pHabitatContainer) {
		// Habitats whose exchange would yield zero or less cannot be selected.
		return getHabitatAmount(pHabitatContainer) > 0;
	}

	@Override
	public int getHabitatAmount(HabitatContainer pHabitatContainer) {
		// Uses the conquest-point result in silver mode; otherwise uses element 0 of the smart
		// exchange result, the wanted-resource amount.
		return isTradingGlobalSilver ? HabitatUtils.getResultAmountForExchange(pHabitatContainer.getHabitat(),
				pHabitatContainer.getResources(), mWantedResource, session()).intValue() : HabitatUtils.getSmartResultForExchange(
				mWantedResource, pHabitatContainer.getHabitat(), pHabitatContainer.getResources(), mSelectedUnit, session())[0].intValue();
	}

	@Override
	public List<CaptionContainer> getLeftItems(HabitatContainer pHabitatContainer) {
		Integer tradeResult[];

		if (isTradingGlobalSilver) {
			// Only index 0 is filled in this branch; index 1 is left unset.
			tradeResult = new Integer[2];
			tradeResult[0] = HabitatUtils.getResultAmountForExchange(
							pHabitatContainer.getHabitat(),
							pHabitatContainer.getResources(),
							mWantedResource, session());

		}
		else {
			tradeResult = HabitatUtils.getSmartResultForExchange(
							mWantedResource,
							pHabitatContainer.getHabitat(),
							pHabitatContainer.getResources(),
							mSelectedUnit, context().session);
		}

		List<CaptionContainer> itemList = new ArrayList<CaptionContainer>();
		if (mSelectedUnit != null) {
			// Index 1 of the smart result is the unit count shown next to the unit icon.
			itemList.add(new CaptionContainer(mSelectedUnit.iconId, String.valueOf(tradeResult[1]),
					-1));
		}
		// The wanted resource's caption is coloured against the habitat's current stock of that
		// resource and the computed result.
		int resourceColor = HabitatUtils.getResourceColor(
						context(),
						pHabitatContainer.getHabitat().getResources().get(mWantedResource.primaryKey),
						tradeResult[0]);
		if (isTradingGlobalSilver) {
			// In silver mode the computed colour is replaced with plain black.
			resourceColor = context().getResources().getColor(R.color.text_black);
		}
		itemList.add(new CaptionContainer(mWantedResource.iconId, String.valueOf(tradeResult[0]),
				resourceColor));
		return itemList;
	}

	@Override
	public Date getRightTimer(HabitatContainer pHabitatContainer) {
		return null;
	}

	@Override
	public void executeAction() {
		// Selection is judged by the data source's sum of habitat actions rather than by the size
		// of the selection map.
		if (multiHabitatDataSource.getSumOfAllHabitatActions() > 0) {
			runNetworkTask(new NetworkTask() {

				@Override
				public void doNetwork() throws NetworkException, NetworkClientCommand {
					if (isTradingGlobalSilver) {
						// The silver trade needs only the selected habitat ids, encoded as a URL
						// array.
						session().tradeConquestPointsInSelectedHabitats(StringUtils.urlArray(new ArrayList<Integer>(multiHabitatDataSource.getSelectedHabitatContainerMap().keySet())));
					}
					else {
						List<Pair<Integer, MultiHabitatResourceExchangeObject>> listOfResourcesToTrade = new ArrayList<Pair<Integer, MultiHabitatResourceExchangeObject>>(
								multiHabitatDataSource.getSelectedHabitatContainerMap().size());
						for (IPersistentValue<HabitatContainer> container : multiHabitatDataSource.getSelectedHabitatContainerMap().values()) {
							HabitatContainer habitatContainer = container.getValue();
							// Each selected habitat contributes one pair, built from its own
							// resources and the chosen unit.
							listOfResourcesToTrade.add(HabitatUtils.getSmartResourcesForExchange(mWantedResource, habitatContainer.getHabitat(), habitatContainer.getResources(), mSelectedUnit, session()));
						}
						session().exchangeResourcesSmartlyFromHabitats(mWantedResource.primaryKey, StringUtils.urlMultiHabitatResourceExchange(listOfResourcesToTrade));
					}
				}

			});
		}
		else {
			new BkAlertDialog.Builder(activity()).setCancelable(true)
					.setTitle(getString(R.string.no_selection))
					.setMessage(getString(R.string.select_at_least_one_castle))
					.setDismissButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					}).build().show();
		}
	}

	@Override
	public List<CaptionContainer> getTopCaptionItems(HabitatContainer pHabitatContainer) {
		List<CaptionContainer> captionList = new ArrayList<CaptionContainer>();
		HabitatUnits stationed = pHabitatContainer.getHabitat().getHabitatUnits().getStationedUnit();
		if (stationed != null && mSelectedUnit != null) {
			int unitAmount = 0;
			// The lookup default of -1 tests whether the unit is present. A missing unit is shown
			// as 0.
			if (stationed.getHabitatUnitDictionary().get(mSelectedUnit.primaryKey, -1) != -1) {
				unitAmount = stationed.getHabitatUnitDictionary().get(mSelectedUnit.primaryKey);
			}
			captionList.add(new CaptionContainer(mSelectedUnit.iconId, String.valueOf(unitAmount),
					context().getResources().getColor(R.color.text_black)));
		}

		ResourceList resources = pHabitatContainer.getResources();
		for (Resource resource : resources.values()) {
			// Only resource ids up to 4 are shown, each coloured against this habitat's exchange
			// amount.
			if (resource.getResourceId() <= 4) {
				GameResource gameResource = context().session.model.resources.findById(resource
						.getResourceId());
				int resourceColor = HabitatUtils
						.getResourceColor(
								context(),
								resource,
								getHabitatAmount(pHabitatContainer));
				captionList.add(new CaptionContainer(gameResource.iconId, String.valueOf(resource
						.amount(session())), resourceColor));
			}
		}
		return captionList;
	}

	@Override
	public List<CaptionContainer> getBottomCaptionItems(HabitatContainer pHabitatContainer) {
		// The exchange screen shows no bottom captions.
		return new ArrayList<CaptionContainer>();
	}

	@Override
	public String getSharedPreferencesKey() {
		// With unit 3 and resource 2 this gives "EXCHANGE__3_2". Without a unit it gives
		// "EXCHANGE__xx_2", so each unit and resource pair keeps its own saved selection.
		return mSelectedUnit != null ? "EXCHANGE_" + "_" + mSelectedUnit.primaryKey + "_"
				+ mWantedResource.primaryKey : "EXCHANGE_" + "_" + "xx" + "_"
				+ mWantedResource.primaryKey;
	}
}

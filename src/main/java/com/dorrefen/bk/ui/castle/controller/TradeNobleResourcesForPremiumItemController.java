/*
 * A list screen for trading gold for a wanted resource at a given building. onViewCreated reads
 * the resource id and the building key from its arguments before handing over to the superclass.
 * generateDataSourceList creates the data source and the listener that share it.
 * generateSectionList then fills that data source with the building and resource and wraps it in a
 * single section. The listener reads slider positions and exchange rates from the same data source
 * and reports errors back through this controller.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.ui.castle.datasource.TradeNobleResourceForPremiumItemDataSource;
import com.dorrefen.bk.ui.castle.section.TradeNobleResourceForPremiumItemSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

public class TradeNobleResourcesForPremiumItemController extends
				ListViewController {

	/**
	 * Argument key holding the wanted resource's id, resolved against the session's resource
	 * model.
	 */
	public static final String KEY_WANTED_RESOURCE = "WantedResource";
	public static final String CONQUER_ITEM = "conquerItemExchange";
	public static final String SPY_ITEM = "spyItemExchange";

	private GameResource mWantedResource;
	private TradeNobleResourceForPremiumItemDataSource mTradeNobleResourceForPremiumItemDataSource;
	private TradeNobleResourcesForPremiumItemSectionListener mEventListener;
	private int mBuildingId;

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#onViewCreated()
	 */
	@Override
	public void onViewCreated() {
		final Bundle b = getArguments();

		// Bundle.getInt returns 0 when the key is absent.
		final int wantedResourceId = b.getInt(KEY_WANTED_RESOURCE);
		mWantedResource = context().session.model.resources.findById(wantedResourceId);

		mBuildingId = b.getInt("currentBuilding");

		// The fields are set before the superclass call, so they already hold this screen's
		// building and resource when generateSectionList reads them.
		super.onViewCreated();
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#generateDataSourceList()
	 */
	@Override
	protected void generateDataSourceList() {
		mTradeNobleResourceForPremiumItemDataSource = new TradeNobleResourceForPremiumItemDataSource();
		mEventListener = new TradeNobleResourcesForPremiumItemSectionListener(this, mTradeNobleResourceForPremiumItemDataSource);
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#generateSectionList()
	 */
	@Override
	protected List<SectionListView> generateSectionList() {
		final List<SectionListView> aSectionList = new ArrayList<SectionListView>(1);

		// Building and resource are set before the item list is generated, so the items are built
		// for this screen's building and resource.
		mTradeNobleResourceForPremiumItemDataSource.setBuildingId(mBuildingId);
		mTradeNobleResourceForPremiumItemDataSource.setWantedResource(mWantedResource);
		mTradeNobleResourceForPremiumItemDataSource.generateSectionItemList(context(), this);

		// The section receives the listener created with the data source, so its events update the
		// same data source the section shows.
		final TradeNobleResourceForPremiumItemSection section = new TradeNobleResourceForPremiumItemSection(mTradeNobleResourceForPremiumItemDataSource, activity(), this, mEventListener);
		aSectionList.add(section);

		return aSectionList;
	}

	/**
	 * Public override that the section listener calls to report that no resource amount was
	 * selected.
	 */
	@Override
	public void showErrorDialog(String pTitle, String pMessage) {
		super.showErrorDialog(pTitle, pMessage);
	}
}

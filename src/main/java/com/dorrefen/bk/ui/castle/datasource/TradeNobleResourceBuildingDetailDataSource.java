/*
 * Builds a gold-for-goods exchange list for the current building: one header plus one selectable
 * row for each resource id among the building's special exchange rates. setCurrentBuilding has to
 * be called first, because generation reads the building.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.Map;

public class TradeNobleResourceBuildingDetailDataSource extends DefaultDataSource {
	/**
	 * Stores the currently selected {@link Building}.
	 */
	private Building mCurrentBuilding;

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller pController) {
		// The size is only a capacity hint; the row count follows the number of rate keys instead.
		mItemList = new ArrayList<>(mCurrentBuilding.buffFactoryArray.size());

        mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.exchange_gold_for_goods)));
        final Map<Integer, Map<Integer, Integer>> rates = HabitatUtils.getSpecialExchangeRates(context, mCurrentBuilding.primaryKey);

        Pair<Building, Integer> item;
        // Only the outer keys are used, in the map's own iteration order. Each row pairs the
        // building with a resource id, and the inner rate maps are not passed on.
        for (final int resourceId : rates.keySet()) {
            item = new Pair<>(mCurrentBuilding, resourceId);
            mItemList.add(new SectionItem(SectionCellView.class, item, true, 0));
        }

		return this;
	}

	public void setCurrentBuilding(Building pCurrentBuilding) {
		mCurrentBuilding = pCurrentBuilding;
	}
}

/*
 * Lists the current building's market rates, one row per resource key in ascending order, each
 * paired with the building. setCurrentBuilding must be called first because its
 * marketRateDictionary supplies the keys.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarketRatesDataSource extends DefaultDataSource {
	private Building mCurrentBuilding;

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
		mItemList = new ArrayList<SectionItem>();
		mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.available_market_resources)));

		List<Integer> resources = new ArrayList<Integer>(mCurrentBuilding.marketRateDictionary.keySet());
		Collections.sort(resources);

		for (Integer resourceKey : resources) {
			// Rows are clickable only if the session's selected habitat contains this building.
			// The check does not depend on the key, so every row gets the same value.
			boolean clickable = context.session.getSelectedHabitat().getBuildings().contains(mCurrentBuilding.primaryKey);
			mItemList.add(new SectionItem(SectionCellView.class, new Pair<Building, Integer>(mCurrentBuilding, resourceKey), clickable, 0));
		}

		return this;
	}

	public void setCurrentBuilding(Building currentBuilding) {
		this.mCurrentBuilding = currentBuilding;
	}
}

/*
 * Fills list cells that show one resource's market exchange rates. Each item carries a building
 * and a resource id; the resource is looked up in the session model for the cell's name and icon.
 * The building's rate map for that resource then supplies one "1 : n" caption for each target
 * resource. Only cells of the one subtype are filled, and other view types and subtypes are left
 * as they came.
 */
package com.dorrefen.bk.ui.castle.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MarketRatesSection extends AbstractSection {
	/**
	 * Only subtype handled by setupViewItem; items of any other subtype get no setup here.
	 */
	public static final int TYPE_MARKET_RATE = 0;
	public MarketRatesSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}
	
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pView;
			
			switch(pItem.getSubType()) {
				case TYPE_MARKET_RATE:
					@SuppressWarnings("unchecked")
					Pair<Building, Integer> object = (Pair<Building, Integer>) pItem.getObject();
					final Building building = object.first;
					final Integer resourceID = object.second;
					final GameResource gameResource = this.context.session.model.resources.findById(resourceID);

					view.setPrimaryText(this.context.getString(gameResource.nameId));
					view.setLeftIcon(gameResource.iconId);
					
					// Rate map for this resource, keyed by target resource id. A missing entry
					// makes the entrySet call below throw, and captions follow the map's iteration
					// order.
					final Map<Integer, Integer> marketRates = building.marketRateDictionary.get(resourceID);
					final Set<Entry<Integer, Integer>> entrySet = marketRates.entrySet();
					
					String marketRateString;
					GameResource model;
					for (Entry<Integer, Integer> entry : entrySet) {
						// For an entry mapping key 2 to value 5, the caption reads "1 : 5" next to
						// the icon of resource 2.
						marketRateString = "1 : " + String.valueOf(entry.getValue());
						model = this.context.session.model.resources.findById(entry.getKey());
						view.addToRightCaptionSection(model.iconId, marketRateString);
					}
					break;
			}
		}
	}
}

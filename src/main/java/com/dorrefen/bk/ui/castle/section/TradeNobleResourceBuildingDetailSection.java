/*
 * Lists the exchange rates a given building offers for special trades. The rate table is loaded
 * once in the constructor, keyed by resource id and then by the id of the resource it can be
 * traded for. Each cell item carries a pair of building and resource id. The cell shows that
 * resource's icon and name, plus one right-side caption per tradeable resource in the form
 * "1:rate".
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
import com.dorrefen.bk.util.HabitatUtils;

import java.util.Map;

public class TradeNobleResourceBuildingDetailSection extends AbstractSection {
    
    public static final int TYPE_TRADE_OPTION = 0;
    
    /**
     * The outer key is the offered resource id. The inner map goes from the resource it can be
     * traded for to the rate.
     */
    private final Map<Integer, Map<Integer, Integer>> resourceRates;
    
    /**
     * Instance a new TradeNobleResourceBuildingDetailSection.
     * 
     * @param dataSource
     * @param activity
     * @param timeController
     * @param pClickListener
     * @param buildingId
     */
    public TradeNobleResourceBuildingDetailSection(ISectionDataSource dataSource, BkActivity activity,
            IControllerTimer timeController, SectionListView.OnSectionItemEventListener pClickListener, 
            int buildingId) {
        super(dataSource, activity, timeController, pClickListener);
        // The rates are fetched through context, which is usable only after the superclass
        // constructor has run. They are not reloaded for later rows.
        resourceRates = HabitatUtils.getSpecialExchangeRates(context, buildingId);
    }
    
    @SuppressWarnings("unchecked")
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            /* Pair is a pair of Building and resource integer */
            Pair<Building, Integer> data = (Pair<Building, Integer>) pItem.getObject();
            // Only the resource id from the pair is used; the building element is not read here.
            int resourceId = data.second;

            Map<Integer, Integer> rates = resourceRates.get(resourceId);
            SectionCellView view = (SectionCellView) pView;
            GameResource resource = context.session.model.resources.findById(resourceId);
            view.setLeftIcon(resource.iconId);
            view.setPrimaryText(context.getString(resource.nameId));

            for (int resourceTradeId : rates.keySet()) {
                GameResource tradeResource = context.session.model.resources.findById(resourceTradeId);
                // A rate of 5 shows "1:5" next to the target resource's icon, one caption per
                // entry of the inner map.
                view.addToRightCaptionSection(tradeResource.iconId, "1:" + String.valueOf(rates.get(resourceTradeId)));
            }
        }
    }
}

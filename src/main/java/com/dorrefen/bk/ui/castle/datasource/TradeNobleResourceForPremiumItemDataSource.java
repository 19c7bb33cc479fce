/*
 * Builds the list rows for a screen that trades several offered resources for one wanted resource
 * at a building's special exchange rates. The caller sets the building id and the wanted resource
 * first. generateSectionItemList then loads the rates and adds a wanted-resource cell, one slider
 * row for each resource offered for the wanted one, and a closing cell. Slider positions and the
 * trading count live on this object, so the views can read and update them between rebuilds.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TradeNobleResourceForPremiumItemDataSource extends DefaultDataSource {

    /**
     * The resource that can be bought (there is only one).
     */
    private GameResource mWantedResource;

    /**
     * A map that provides a map of wanted resource to sold resources.
     */
    private Map<Integer, Map<Integer, Integer>> mExchangeRateMap;

    /**
     * The number of resources that the user wants to give.
     */
    private int mTradingCount;

    /**
     * The slider position for each offered resource id.
     */
    private final Map<Integer, Integer> mSliderPositionMap = new HashMap<Integer, Integer>();

    private int mBuildingId;


    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        this.mItemList = new ArrayList<SectionItem>();

        //Get the trading rates.

        //We always show all possible resources, even if we can't buy it.
        mExchangeRateMap = HabitatUtils.getSpecialExchangeRates(pContext, mBuildingId);

        mItemList.add(SectionItem.createSeparatorItem());


        mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.wanted_resource)));
        mItemList.add(new SectionItem(SectionCellView.class, null, false, 1));

        mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.offered_resources)));
        // The rate map must hold an entry for the wanted resource: a missing key makes get return
        // null, and the loop then throws a NullPointerException.
        for (Integer offeredResourceId : mExchangeRateMap.get(mWantedResource.primaryKey).keySet()) {
            GameResource offeredResource = pContext.session.model.resources.findById(offeredResourceId);
            // Only ids not seen before start at 0; existing positions are kept, so regenerating
            // the list does not reset the sliders the user has moved.
            if(!mSliderPositionMap.containsKey(offeredResourceId)) {
                mSliderPositionMap.put(offeredResourceId, 0);
            }
            mItemList.add(new SectionItem(BkSlider.class, offeredResource, false, 2));
        }

        mItemList.add(new SectionItem(SectionCellView.class, null, true, 3));
        return this;
    }



    public GameResource getWantedResource() {
        return mWantedResource;
    }

    public Map<Integer, Map<Integer, Integer>> getExchangeRateMap() {
        return mExchangeRateMap;
    }

    public Map<Integer, Integer> getSliderPositionMap() {
        return mSliderPositionMap;
    }

    /**
     * Stored for the cell views; generateSectionItemList does not read it.
     */
    public void setTradingCount(int pTradingCount) {
        this.mTradingCount = pTradingCount;
    }

    public int getTradingCount() {
        return mTradingCount;
    }

    public void setBuildingId(int mBuildingId) {
        this.mBuildingId = mBuildingId;
    }

    public void setWantedResource(GameResource mWantedResource) {
        this.mWantedResource = mWantedResource;
    }
}

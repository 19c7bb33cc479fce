/*
 * Builds the detail rows for the mission given to setMission: a mission row, its description,
 * another mission row and an optional artifact note. Up to four more rows follow for resource and
 * unit consumption and production, each only when its map is non-empty. Each of those rows pairs
 * the mission with that map's keys sorted ascending. With no mission set the list stays empty.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link ISectionDataSource} for the details of a {@link Mission}.
 */
public class MissionDetailDataSource extends DefaultDataSource {
    /**
     * Null until setMission is called; hasSameProductionConsumptionValues reads it without a null
     * check.
     */
    private Mission mMission;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<>();
        if (mMission != null) {
            mItemList.add(new SectionItem(SectionCellView.class, mMission, false, 0));
            // Description text is resolved from the mission's descriptionId string resource.
            mItemList.add(new SectionItem(SectionCellView.class, context.getString(mMission.descriptionId), false, 1));
            mItemList.add(new SectionItem(SectionCellView.class, mMission, false, 2));

            if(mMission.canProduceArtifact()) {
                // Row type 7 is placed right after the first three rows although its number is the
                // highest.
                mItemList.add(new SectionItem(SectionCellView.class, context.getString(R.string.canproduceartifacts), false, 7));
            }

            List<Integer> aKeyList;
            if (mMission.resourceConsumption != null && mMission.resourceConsumption.size() > 0) {
                // Keys are collected into a new list and sorted, for example {3,1,2} becomes
                // [1,2,3], so the cell can show entries in id order.
                aKeyList = new ArrayList<Integer>(mMission.resourceConsumption.keySet());
                Collections.sort(aKeyList);
                mItemList.add(new SectionItem(SectionCellView.class, new Pair(mMission, aKeyList), false, 3));
            }
            if (mMission.unitConsumption != null && mMission.unitConsumption.size() > 0) {
                aKeyList = new ArrayList<Integer>(mMission.unitConsumption.keySet());
                Collections.sort(aKeyList);
                mItemList.add(new SectionItem(SectionCellView.class, new Pair(mMission, aKeyList), false, 4));
            }
            if (mMission.resourceProduction != null && mMission.resourceProduction.size() > 0) {
                aKeyList = new ArrayList<Integer>(mMission.resourceProduction.keySet());
                Collections.sort(aKeyList);
                mItemList.add(new SectionItem(SectionCellView.class, new Pair(mMission, aKeyList), false, 5));
            }
            // The unit production row is left out when the production variance marks production as
            // equal to consumption.
            if (mMission.unitProduction != null && mMission.unitProduction.size() > 0 && !hasSameProductionConsumptionValues()) {
                aKeyList = new ArrayList<Integer>(mMission.unitProduction.keySet());
                Collections.sort(aKeyList);
                mItemList.add(new SectionItem(SectionCellView.class, new Pair(mMission, aKeyList), false, 6));
            }
        }
        return this;
    }

    /**
     * @return Returns true if mission has same production and consumption values, false otherwise
     */
    public boolean hasSameProductionConsumptionValues() {
        // Exact float comparison with 1f; any other variance, such as 1.5f, returns false.
        return mMission.unitProductionVariance == 1f;
    }

    public void setMission(Mission pMission) {
        this.mMission = pMission;
    }
}

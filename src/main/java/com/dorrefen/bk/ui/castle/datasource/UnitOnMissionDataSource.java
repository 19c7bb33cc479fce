/*
 * Builds the rows that list a habitat's missions under a title header, with an optional summary
 * cell above them and a separator at the end. Each mission row pairs the static mission, found by
 * id, with the habitat's running mission.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.HabitatMission;
import com.dorrefen.bk.model.habitat.HabitatMissions;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatUtils;

import java.util.ArrayList;

public class UnitOnMissionDataSource extends DefaultDataSource {

    private String mTitle;
    private HabitatMissions mHabitatMissionList;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        this.mItemList = new ArrayList<SectionItem>();

        MissionList allMissionList = pContext.session.model.missions;
        // The header is added even when the mission list is empty.
        this.mItemList.add(SectionItem.createCategoryHeaderItem(mTitle));

        // The summary cell needs at least two missions and a positive total cost over all missions
        // in the session; one mission, or a total of 0, shows no summary.
        if (mHabitatMissionList.size() > 1 && HabitatUtils.getAllMissionsTotalCost(pContext.session).intValue() > 0) {
            this.mItemList.add(new SectionItem(SectionCellView.class, mHabitatMissionList, 1));
        }

        // Sorts the habitat mission list in place before it is listed.
        mHabitatMissionList.sort();
        for (HabitatMission aHabitatMission : mHabitatMissionList) {
            Mission aMission = allMissionList.findById(aHabitatMission.getMissionId());
            this.mItemList.add(new SectionItem(SectionCellView.class, new Pair<Mission, HabitatMission>(aMission, aHabitatMission),
                    3));
        }

        this.mItemList.add(SectionItem.createSeparatorItem());

        return this;
    }

    public void setHabitatMissionList(HabitatMissions pHabitatMissionList) {
        this.mHabitatMissionList = pHabitatMissionList;
    }

    public void setTitle(String pTitle) {
        this.mTitle = pTitle;
    }
}

package com.dorrefen.bk.ui.messages.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BattleParty;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitats;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.messages.datasource.ReportBattleDetailDataSource;
import com.dorrefen.bk.ui.messages.section.ReportBattleDetailSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one battle report. The arguments carry a title, the battle parties keyed by habitat id,
 * and the battle type.
 */
public class ReportBattleDetailController extends ListViewController {
    public static final String KEY_TITLE = "Title";
    
    public static final String KEY_BATTLE_PARTIES = "BattleParties";

    public static final String KEY_BATTLE_TYPE = "BattleType";

    private String mTitle;

    private Map<Integer, BattleParty> mBattlePartyMap;

    private ReportBattleDetailDataSource mReportBattleDetailDataSource;

    private ReportBattleDetailEventListener mEventListener;

    private int[] mHabitatIdArray;

    private int mBattleType;

    @Override
    public void onCreate() {
        super.onCreate();
        setTitle(R.string.battle_report);
    }

    @Override
    public void onViewCreated() {
        Bundle b = getArguments();

        mTitle = b.getString(KEY_TITLE);
        // The parties argument must be present, because its keySet is read without a null check.
        Map map = (Map) b.getSerializable(KEY_BATTLE_PARTIES);
        mBattlePartyMap = getBattlePartyMap(map);
        mBattleType = b.getInt(KEY_BATTLE_TYPE);
        // Collect the known habitats of the battle parties
        PublicHabitats tmpHabitats = new PublicHabitats();
        // Habitats unknown to the local database are left out of the sorted id array, but their
        // parties stay in the map.
        for (Integer habitatId : mBattlePartyMap.keySet()) {
            PublicHabitat h = session().database.getHabitat(habitatId);
            if (h != null) {
                tmpHabitats.put(h.getId(), h);
            }
        }
        // Sort
        mHabitatIdArray = tmpHabitats.getSortedListOfIds();

        super.onViewCreated();
    }

    @Override
    protected void generateDataSourceList() {
        mReportBattleDetailDataSource = new ReportBattleDetailDataSource();
        mEventListener = new ReportBattleDetailEventListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        mReportBattleDetailDataSource.setTitle(mTitle);
        mReportBattleDetailDataSource.setHabitatIdArray(mHabitatIdArray);
        mReportBattleDetailDataSource.setBattlePartyMap(mBattlePartyMap);
        mReportBattleDetailDataSource.setBattleType(mBattleType);

        mReportBattleDetailDataSource.generateSectionItemList(context(), this);
        aSectionList.add(new ReportBattleDetailSection(mReportBattleDetailDataSource, activity(), this, mEventListener));
        return aSectionList;
    }

    /**
     * Unchecked cast only: no entry is checked here, so wrong key or value types fail later where
     * they are used.
     */
    @SuppressWarnings("unchecked")
    private Map<Integer, BattleParty> getBattlePartyMap(Map map) {
        return map;
    }

}

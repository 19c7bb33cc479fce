/*
 * Shows the details of one battle report as a single list section. onViewCreated() unpacks the
 * title, the battle type and a map from habitat id to BattleParty from the arguments, and builds
 * an array of those habitat ids ordered by habitat name. generateSectionList() then hands all four
 * to ReportBattleDetailDataSource, whose items are shown by a ReportBattleDetailSection, with
 * ReportBattleDetailEventListener handling taps.
 */
package com.dorrefen.bk.ui.messages.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BattleParty;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.messages.datasource.ReportBattleDetailDataSource;
import com.dorrefen.bk.ui.messages.section.ReportBattleDetailSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ReportBattleDetailController extends ListViewController {
    public static final String KEY_TITLE = "Title";
    
    public static final String KEY_BATTLE_PARTIES = "BattleParties";

    public static final String KEY_BATTLE_TYPE = "BattleType";

    private String mTitle;

    private Map<Integer, BattleParty> mBattlePartyMap;

    private ReportBattleDetailDataSource mReportBattleDetailDataSource;

    private ReportBattleDetailEventListener mEventListener;

    /**
     * Keys of mBattlePartyMap in display order, sorted by the name of each party's habitat.
     */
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
        Map map = (Map) b.getSerializable(KEY_BATTLE_PARTIES);
        mBattlePartyMap = getBattlePartyMap(map);
        mBattleType = b.getInt(KEY_BATTLE_TYPE);
        // The parties' castles are the report's habitats (a foreign one is not in the database):
        // their ids, sorted by name
        List<Integer> habitatIds = new ArrayList<Integer>(mBattlePartyMap.keySet());
        // Ids are ordered by comparing their habitat names; for example id 7 named Beta and id 3
        // named Alpha give the array [3, 7].
        Collections.sort(habitatIds, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                return mBattlePartyMap.get(x).getHabitat().getName().compareTo(mBattlePartyMap.get(y).getHabitat().getName());
            }
        });
        mHabitatIdArray = new int[habitatIds.size()];
        for (int i = 0; i < habitatIds.size(); i++) {
            mHabitatIdArray[i] = habitatIds.get(i);
        }

        // Every field that generateSectionList() passes to the data source is filled before the
        // superclass step runs.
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
     * Only narrows the raw Map from the Bundle to its typed form, keeping the unchecked-cast
     * warning confined to this method; no entries are checked.
     */
    @SuppressWarnings("unchecked")
    private Map<Integer, BattleParty> getBattlePartyMap(Map map) {
        return map;
    }

}

/*
 * Builds the rows for a group of troops: a title header, one row for each unit type with its
 * count, sorted by unit id, and a closing separator. For attacking troops, a second header gives
 * the next battle time of the habitat selected in the session. An empty troop map produces an
 * empty list, and subclasses extend the built list afterwards.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class UnitStationedDataSource extends DefaultDataSource {

    /**
     * Troop kinds passed to setTroopType; only TYPE_ATTACKING_TROOPS changes what this class
     * builds.
     */
    public static final int TYPE_ATTACKING_TROOPS = 1;
    public static final int TYPE_DEFENDING_TROOPS = 2;
    public static final int TYPE_OUTBOUND_ATTACKING_TROOPS = 3;
    public static final int TYPE_OUTBOUND_DEFENDING_TROOPS = 4;
    protected int mTroopType;
    protected String mTitle;
    /**
     * Maps unit id to troop count; it must be set before generation, since its size is read
     * directly.
     */
    protected Map<Integer, Integer> mTroopMap;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext,
            Controller pController) {
        mItemList = new ArrayList<SectionItem>();
        
        if (mTroopMap.size() > 0) {
            Session aSession = pContext.session;
            mItemList.add(SectionItem.createCategoryHeaderItem(mTitle));
            ArrayList<Integer> aSortedKeyList = new ArrayList<Integer>(mTroopMap.keySet());
            Collections.sort(aSortedKeyList);

            for (Integer aKey : aSortedKeyList) {
                Unit aUnit = aSession.model.units.findById(aKey);
                // Each row pairs the unit with its count from the troop map.
                mItemList.add(new SectionItem(SectionCellView.class,
                        new Pair<Unit, Integer>(aUnit, mTroopMap.get(aKey)),
                        2));
            }
            
            // The battle time comes from the session's selected habitat, not from this troop map,
            // and is shown as a category header row.
            if (mTroopType == TYPE_ATTACKING_TROOPS && aSession.getSelectedHabitat().getNextBattleDate() != null) {
                mItemList
                        .add(SectionItem.createCategoryHeaderItem(pContext
                                .getString(R.string.next_battle_x,
                                        DateTimeUtils.getFormattedDateAndTime(
                                                pContext,
                                                aSession.getSelectedHabitat()
                                                        .getNextBattleDate()))));
            }

            // Added last, after any next-battle header, so subclasses that append find it at the
            // end.
            mItemList.add(SectionItem.createSeparatorItem());
        }

        return this;
    }

    public void setTroopMap(Map<Integer, Integer> troopMap) {
        this.mTroopMap = troopMap;
    }

    public void setTroopType(int troopType) {
        this.mTroopType = troopType;
    }

    public void setTitle(String pTitle) {
        this.mTitle = pTitle;
    }

}

/*
 * Builds the rows of the habitat name section. The first row is always added, and one more row is
 * added when the has_artifacts boolean resource is true. Two rows with the current building's
 * conquest point rates are added when the session uses global silver. The last row holds the
 * selected habitat's name.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class HabitatNameDataSource extends DefaultDataSource {

    private Building mCurrentBuilding;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        mItemList = new ArrayList<SectionItem>();

        mItemList.add(new SectionItem(SectionCellView.class, null, 0));

        if (pContext.getResources().getBoolean(R.bool.has_artifacts) == true) {
            mItemList.add(new SectionItem(SectionCellView.class, null, 1));
        }

        if (pContext.session.globalSilver() == true) {
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 2));
            // Only this branch reads mCurrentBuilding, so setCurrentBuilding is needed only when
            // global silver is on. The row gets the entry set view of the rate dictionary.
            mItemList.add(new SectionItem(SectionCellView.class, mCurrentBuilding.conquestPointsRateDictionary.entrySet(), 3));
        }

        mItemList.add(new SectionItem(SectionCellView.class, pContext.session.getSelectedHabitat().getName(), true, 4));

        return this;
    }

    public void setCurrentBuilding(Building building) {
        mCurrentBuilding = building;
    }
}

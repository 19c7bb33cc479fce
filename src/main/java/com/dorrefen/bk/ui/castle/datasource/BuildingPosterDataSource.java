/*
 * Supplies a single row that shows one building, or no rows when no building has been set.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class BuildingPosterDataSource extends DefaultDataSource {

    private Building mBuilding;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        mItemList = new ArrayList<SectionItem>();

        // The null check lets generation run before setBuilding; it then produces an empty list.
        if (mBuilding != null) {
            mItemList.add(new SectionItem(SectionCellView.class, mBuilding, 0));
        }

        return this;
    }

    /**
     * The change takes effect on the next generateSectionItemList call.
     */
    public void setBuilding(Building mBuilding) {
        this.mBuilding = mBuilding;
    }

}

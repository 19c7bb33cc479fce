/*
 * Lists every unit a building can recruit under a recruiting header, with one cell for each unit
 * looked up by id in the session model. setCurrentBuilding must be called first.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnitDataSource extends DefaultDataSource {

    /**
     * The building that recruits the units
     */
    private Building mCurrentBuilding;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        List<Integer> allPossibleUnits = mCurrentBuilding.unitFactoryArray;

        if( allPossibleUnits != null && allPossibleUnits.size() > 0 ) {

            this.mItemList = new ArrayList<SectionItem>(allPossibleUnits.size());
            this.mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.unit_recruiting)));

            // Sorts the building's own list in place, ascending by unit id, so the rows appear in
            // id order.
            Collections.sort(allPossibleUnits);
            for (int unitId : allPossibleUnits) {
                Unit unit = pContext.session.model.units.findById(unitId);
                this.mItemList.add(new SectionItem(SectionCellView.class, unit));
            }
        }

        return this;
    }

    public void setCurrentBuilding(Building pCurrentBuilding) {
        this.mCurrentBuilding = pCurrentBuilding;
    }
}

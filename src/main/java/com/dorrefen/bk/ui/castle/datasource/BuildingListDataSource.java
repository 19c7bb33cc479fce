/*
 * Lists every building of one habitat under a single category header, with one build-cost row per
 * building, ordered by each building's order value. The habitat is fixed in the constructor. Each
 * call to generateSectionItemList rebuilds the rows from the habitat's building ids and the
 * session model.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.BkLog;
import com.dorrefen.bk.util.BuildingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BuildingListDataSource extends DefaultDataSource {

    private final Habitat mCurrentHabitat;

    public BuildingListDataSource(Habitat pHabitat) {
        mCurrentHabitat = pHabitat;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        mItemList = new ArrayList<SectionItem>();

        final Session session = pContext.session;

        final List<Building> sortedBuildingList = new ArrayList<Building>();

        // all habitat buildings will be fetched from the session model
        sortedBuildingList.clear();
        // Each id is resolved and added as returned, so any null result stays in the list and is
        // handled by the comparator below.
        for (Integer buildingId : mCurrentHabitat.getBuildings()) {
            final Building building = session.model.buildings.findById(buildingId);
            sortedBuildingList.add(building);
        }

        Collections.sort(sortedBuildingList, new Comparator<Building>() {

            @Override
            public int compare(Building lhs, Building rhs) {

                int result;

                if (lhs != null && rhs != null) {
                    // Non-null buildings sort by ascending order value, so order 2 comes before
                    // order 5.
                    result = Integer.valueOf(lhs.order).compareTo(Integer.valueOf(rhs.order));
                } else {
                    BkLog.e(BuildingListDataSource.class.getName(), "A building is null while sorting. Left: " + lhs + " Right:" + rhs);
                    // Null entries go to the end. A null left against a non-null right returns 1,
                    // a non-null left against a null right returns -1, and two nulls compare
                    // equal.
                    result = lhs == null && rhs != null ? 1 : lhs != null ? -1 : 0;
                }

                return result;
            }
        });

        mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.habitat_buildings)));

        for (Building building : sortedBuildingList) {
            mItemList.add(new SectionItem(SectionCellView.class, BuildingUtils.getBuildCostContainer(pContext, building)));
        }

        return this;
    }
}

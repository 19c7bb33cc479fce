/*
 * Lists the habitat's building upgrades as one section: a header, one row per upgrade in the
 * list's own order, and a footer with the formatted completion time of the last entry. When the
 * habitat has no upgrades, nothing is added and the list stays empty.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.BuildingUpgrades;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;

public class BuildingUpgradeDataSource extends DefaultDataSource {

    private final Habitat mCurrentHabitat;

    public BuildingUpgradeDataSource(Habitat pHabitat) {
        mCurrentHabitat = pHabitat;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        mItemList = new ArrayList<SectionItem>();

        // The emptiness check also makes sure size() - 1 is at least 0 for the last-entry lookup
        // below.
        if (mCurrentHabitat.getUpgrades().isEmpty() == false) {
            mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.running_building_upgrades)));

            final BuildingUpgrades upgradeList = mCurrentHabitat.getUpgrades();

            for (BuildingUpgrade buildingUpgrade : upgradeList) {
                mItemList.add(new SectionItem(SectionCellView.class, buildingUpgrade));
            }

            // The footer takes the completion time of the final element in the list; it does not
            // compare entries to find the latest time.
            final BuildingUpgrade lastUpgrade = upgradeList.get(upgradeList.size() - 1);
            final String dateText = DateTimeUtils.getFormattedDateAndTime(pContext, lastUpgrade.getComplete());
            mItemList.add(SectionItem.createCategoryFooterItem(pContext.getString(R.string.last_upgrade_done_x, dateText)));

        }

        return this;
    }
}

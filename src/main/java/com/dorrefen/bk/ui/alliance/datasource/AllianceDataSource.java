/*
 * Builds the alliance page rows, each keyed by a sub type number. With an alliance, it adds a
 * separator and fixed rows 0 to 3, 5, 7, 8 and 10. Rows 4, 6, 12 and 9 are added only on a mobile
 * screen spec, with habitat reservation enabled, with alliance clashes enabled, and with disband
 * rights. Without an alliance, it adds a header and row 11.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.DeviceProfile;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AlliancePermissions;

import java.util.ArrayList;

/**
 * Defines the datasource for the page alliance controller.
 */
public class AllianceDataSource extends DefaultDataSource {
    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        mItemList = new ArrayList<SectionItem>();
        Player player = pContext.session.player;
        Alliance alliance = player.getPrivateAlliance();
        // A value of -1 passes the disband check below whatever its bits are.
        int allianceRights = player.getAlliancePermission();
        if (player.hasAlliance()) {

            // seperator
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, alliance, 0));
            mItemList.add(new SectionItem(SectionCellView.class, alliance, 1));
            // This is the only row built with the boolean argument set to false.
            mItemList.add(new SectionItem(SectionCellView.class, alliance, false, 2));

            mItemList.add(new SectionItem(SectionCellView.class, alliance, 3));

            if (DeviceProfile.ScreenSpec.MOBILE.equals(pContext.deviceProfile.getCurrentScreenSpec())) {
                mItemList.add(new SectionItem(SectionCellView.class, alliance, 4));
            }

            mItemList.add(new SectionItem(SectionCellView.class, alliance, 5));

            if (pContext.session.defaultvalues.featureHabitatReservation) {
                mItemList.add(new SectionItem(SectionCellView.class, alliance, 6));
            }

            if (pContext.session.defaultvalues.featureAllianceClashes) {
                // The clash row carries a count, not the alliance. For example, 2 post transits
                // plus 3 post habitats gives an item of 5 with sub type 12.
                int count = player.getPrivateAlliance().getPostTransits().size() + player.getPrivateAlliance().getPostHabitats().size();
                // Display the clashes.
                mItemList.add(new SectionItem(SectionCellView.class, Integer.valueOf(count), 12));
            }

            mItemList.add(new SectionItem(SectionCellView.class, alliance, 7));
            mItemList.add(new SectionItem(SectionCellView.class, alliance, 8));

            // ally rights
            if (allianceRights == -1 || (AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue() & allianceRights) > 0) {
                mItemList.add(new SectionItem(SectionCellView.class, alliance, 9));
            }

            mItemList.add(new SectionItem(SectionCellView.class, alliance, 10));
        } else {
            mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.form_a_new_alliance)));
            // The no-alliance branch shows only the header and sub type 11, with
            // getPrivateAlliance's result as the item.
            mItemList.add(new SectionItem(SectionCellView.class, alliance, 11));
        }

        return this;
    }

}

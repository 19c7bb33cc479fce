/*
 * Builds the clash list in two groups, battles then transits, from the session database. It keeps
 * only clashes whose battle type equals mFiltering and that are not outdated. Each group gets a
 * category header inserted before its rows, and only if at least one row was added.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkDate;
import com.dorrefen.bk.model.alliance.AllianceBattleClash;
import com.dorrefen.bk.model.alliance.AllianceTransitClash;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

/**
 * Defines the datasource for battles and ongoing transits.
 */
public class AllianceClashDataSource extends DefaultDataSource {

    /** The kind of clash the user is interested in */
    private int mFiltering = 1;

    /**
     * Compared against each clash's getBattleType. Only exact matches are listed, and the default
     * is 1.
     */
    public void setFiltering(int pFiltering) {
        mFiltering = pFiltering;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        mItemList = new ArrayList<SectionItem>();
        boolean hasClashAdded = false;

        // Ongoing battles
        if (!pContext.session.database.getAllianceBattleClashes().isEmpty()) {
            // The position is recorded before the loop so the header can go in front of the group
            // once rows are known to exist. For example, if three battles are added at 0 to 2, the
            // header goes in at 0 and they shift to 1 to 3.
            int headerIndex = mItemList.size();

            for (AllianceBattleClash clash : pContext.session.database.getAllianceBattleClashes()) {
                if (clash.getBattleType() != mFiltering) {
                    continue;
                }

                // A fresh BkDate is built for each check, so every clash is tested against the
                // current time.
                if (!clash.isOutDated(new BkDate(pContext))) {
                    mItemList.add(new SectionItem(SectionCellView.class, clash, clash.getBattleType()));
                    hasClashAdded = true;
                }
            }

            // There are clashes so add the category header at original position
            if (hasClashAdded) {
                // Inserting at headerIndex, rather than appending, keeps the header above its
                // rows.
                mItemList.add(headerIndex, SectionItem.createCategoryHeaderItem(pContext.getString(R.string.ongoing_battles)));
            }
        }

        // Ongoing transits
        hasClashAdded = false;
        // The flag was reset just above, so battle rows cannot cause a transits header.
        if (!pContext.session.database.getAllianceTransitClashes().isEmpty()) {
            // This is the start of the transit group. For example, it is 4 after a battle header
            // and three battle rows.
            int headerIndex = mItemList.size();

            for (AllianceTransitClash clash : pContext.session.database.getAllianceTransitClashes()) {
                if (clash.getBattleType() != mFiltering) {
                    continue;
                }

                if (!clash.isOutDated(new BkDate(pContext))) {
                    mItemList.add(new SectionItem(SectionCellView.class, clash, clash.getBattleType()));
                    hasClashAdded = true;
                }
            }

            if (hasClashAdded) {
                mItemList.add(headerIndex, SectionItem.createCategoryHeaderItem(pContext.getString(R.string.transits)));
            }
        }
        return this;
    }

}

/*
 * Builds the rows of a player ranking page from a list set through setPlayerRankingList before
 * generation. A non-empty list gives a leading separator, a kind 0 row when the first entry's rank
 * is above 1, one kind 2 row per player, and a trailing kind 1 row when the last player still has
 * points. An empty list yields only a footer row.
 */
package com.dorrefen.bk.ui.profile.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.server.BkServerPlayerRanking;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.List;

public class PlayerRankingDataSource extends DefaultDataSource {
    private List<BkServerPlayerRanking> mPlayerRankingList;

    public PlayerRankingDataSource() {
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();

        // The first and last entries are read only inside this branch, so an empty list is never
        // indexed.
        if (!mPlayerRankingList.isEmpty()) {
            BkServerPlayerRanking lastPlayerInList = mPlayerRankingList.get(mPlayerRankingList.size() - 1);
            Integer rank = mPlayerRankingList.get(0).rank;

            mItemList.add(SectionItem.createSeparatorItem());

            // The rank comes from the first entry rather than from a setter. For example, a list
            // starting at rank 26 gets the leading row, and one starting at rank 1 does not.
            if (rank > 1) {
                mItemList.add(new SectionItem(SectionCellView.class, null, 0));
                mItemList.add(SectionItem.createSeparatorItem());
            }

            for (BkServerPlayerRanking p : mPlayerRankingList) {
                mItemList.add(new SectionItem(SectionCellView.class, p, 2));
            }

            // When the last player has 0 points, the trailing row and its two separators are left
            // out.
            if (lastPlayerInList.points > 0) {
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, null, 1));
                mItemList.add(SectionItem.createSeparatorItem());
            }
        } else {
            mItemList.add(SectionItem.createCategoryFooterItem(context.getString(R.string.out_of_memory)));
        }

        return this;
    }

    public void setPlayerRankingList(List<BkServerPlayerRanking> playerRankingList) {
        this.mPlayerRankingList = playerRankingList;
    }
}

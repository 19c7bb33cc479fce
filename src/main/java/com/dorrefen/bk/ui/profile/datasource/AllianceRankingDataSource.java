/*
 * Builds the rows of an alliance ranking page from a list and a rank, both passed in through
 * setters before generation. The rows are an optional leading kind 0 cell with a separator, one
 * kind 2 cell per alliance, and an optional trailing kind 1 cell framed by separators.
 */
package com.dorrefen.bk.ui.profile.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.List;

public class AllianceRankingDataSource extends DefaultDataSource {
    private List<BkServerAllianceRanking> mAllianceList;
    /** The rank of the highest rated alliance */
    private Integer mRank;

    public AllianceRankingDataSource() {
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();

        // Read once before the loop, because its points decide below whether the trailing cell is
        // added.
        BkServerAllianceRanking lastAllianceInList = mAllianceList.get(mAllianceList.size() - 1);

        // The leading cell is added only when the list does not start at the top. For example,
        // rank 51 adds it and rank 1 does not.
        if (mRank > 1) {
            mItemList.add(new SectionItem(SectionCellView.class, null, 0));
            mItemList.add(SectionItem.createSeparatorItem());
        }

        for (BkServerAllianceRanking a : mAllianceList) {
            mItemList.add(new SectionItem(SectionCellView.class, a, 2));
        }

        // The trailing cell and its separators appear only while the last listed alliance still
        // has points above zero. With 0 points, nothing follows the list.
        if (lastAllianceInList.points > 0) {
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, null, 1));
            mItemList.add(SectionItem.createSeparatorItem());
        }

        return this;
    }

    public void setRank(Integer rank) {
        this.mRank = rank;
    }

    public void setAllianceList(List<BkServerAllianceRanking> allianceList) {
        this.mAllianceList = allianceList;
    }
}

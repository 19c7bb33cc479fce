/*
 * Lists every offerwall the context provides as one kind 0 row each, in the order the context
 * returns them. An empty collection gives an empty list.
 */
package com.dorrefen.bk.ui.profile.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.store.sponsorpay.Offerwall;

import java.util.ArrayList;

public class OfferwallDataSource extends DefaultDataSource {
    public OfferwallDataSource() {
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        // The list is rebuilt on each call, so rows from earlier calls are never kept.
        mItemList = new ArrayList<SectionItem>();

        for (Offerwall wall : context.getOfferwalls()) {
            mItemList.add(new SectionItem(SectionCellView.class, wall, 0));
        }

        return this;
    }
}

/*
 * Builds the login-options list according to which kind of account the account manager reports.
 * The first row always shows the device id; the rest depends on the first check that holds,
 * device, email or Facebook account, and the Facebook block appears only when the Facebook client
 * is enabled. Some rows carry the world loader and the others carry null; the numbers are subtypes
 * read by the matching section.
 */
package com.dorrefen.bk.ui.login.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.AccountManager;

import java.util.ArrayList;

public class LoginOptionDataSource extends DefaultDataSource {

    /**
     * Null until setWorldLoader is called; rows built before then carry null instead of a loader.
     */
    private ILoginWorldsLoader mWorldLoader;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();
        // Added for every account kind before any branch, so it always stays the first row.
        mItemList.add(new SectionItem(SectionCellView.class, context.accountManager.getDeviceId(), true, true, false, 0));

        AccountManager accountManager = context.accountManager;
        // The checks run in this order, so an account for which more than one check is true gets
        // the first matching layout; if none holds, the list has only the device id row.
        if (accountManager.isDeviceAccount()) {
            // Device accounts see the Facebook block first, while email accounts see it last,
            // after the rows with subtypes 1 to 3.
            if (accountManager.isFacebookClientEnabled()) {
                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.connect_with_facebook)));
                mItemList.add(new SectionItem(SectionCellView.class, null, false, 4));
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, mWorldLoader, 5));
            }

            mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.login)));
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 6));
            mItemList.add(new SectionItem(SectionCellView.class, mWorldLoader, 7));

            mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.sign_up)));
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 8));
            mItemList.add(new SectionItem(SectionCellView.class, mWorldLoader, 9));

            mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.registration_instructions)));
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 10));
            mItemList.add(new SectionItem(SectionCellView.class, null, 11));
        } else if (accountManager.isEmailAccount()) {

            mItemList.add(new SectionItem(SectionCellView.class, null, false, 1));
            mItemList.add(new SectionItem(SectionCellView.class, mWorldLoader, 2));
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, mWorldLoader, 3));

            if (accountManager.isFacebookClientEnabled()) {
                mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.connect_with_facebook)));
                mItemList.add(new SectionItem(SectionCellView.class, null, false, 4));
                mItemList.add(SectionItem.createSeparatorItem());
                mItemList.add(new SectionItem(SectionCellView.class, mWorldLoader, 5));
            }
        } else if (accountManager.isFacebookAccount()) {
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 12));
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, mWorldLoader, 3));

            mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.separate_the_game_from_facebook)));
            mItemList.add(new SectionItem(SectionCellView.class, null, false, 13));
            mItemList.add(new SectionItem(SectionCellView.class, mWorldLoader, 14));
        }
        return this;
    }

    /**
     * Call before generateSectionItemList; the loader is placed into rows only when the list is
     * built.
     */
    public void setWorldLoader(ILoginWorldsLoader worldLoader) {
        this.mWorldLoader = worldLoader;
    }
}

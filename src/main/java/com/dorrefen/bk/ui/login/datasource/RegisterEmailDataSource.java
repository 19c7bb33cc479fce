/*
 * Builds a fixed six-row registration form: a header, a description naming the client, and four
 * cells for address, repeated address, password and verification. Each of the four cells gets a
 * Pair of a label and the example-address string, all with subtype 2.
 */
package com.dorrefen.bk.ui.login.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class RegisterEmailDataSource extends DefaultDataSource {
    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        // Capacity 6 matches the rows added below, so the list does not need to grow.
        mItemList = new ArrayList<SectionItem>(6);
        mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.register_with_email_address)));
        // Subtype 1 carries the already formatted description string rather than a resource id.
        mItemList.add(new SectionItem(SectionCellView.class,
                context.getString(R.string.please_provide_your_email_address_and_password_to_register_at_x1,
                        context.getString(R.string.bkclient)), false, 1));
        Pair<String, String> stringPair = new Pair<String, String>(context.getString(R.string.address),
                context.getString(R.string.example_provider_com));
        mItemList.add(new SectionItem(SectionCellView.class, stringPair, 2));
        // The variable is reused, but each row receives its own new Pair.
        stringPair = new Pair<String, String>(context.getString(R.string.repeat_email),
                context.getString(R.string.example_provider_com));
        mItemList.add(new SectionItem(SectionCellView.class, stringPair, 2));
        stringPair = new Pair<String, String>(context.getString(R.string.password),
                context.getString(R.string.example_provider_com));
        mItemList.add(new SectionItem(SectionCellView.class, stringPair, 2));
        stringPair = new Pair<String, String>(context.getString(R.string.verify),
                context.getString(R.string.example_provider_com));
        mItemList.add(new SectionItem(SectionCellView.class, stringPair, 2));

        return this;
    }
}

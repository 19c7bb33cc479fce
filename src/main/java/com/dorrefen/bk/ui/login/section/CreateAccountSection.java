/*
 * Draws the nickname cell of the create-account list, matching items by subtype; other cell types
 * and subtypes are left untouched.
 */
package com.dorrefen.bk.ui.login.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class CreateAccountSection extends AbstractSection {

    /**
     * Matches the subtype 0 given to the nick item by CreateAccountDataSource.
     */
    public static final int TYPE_NICK = 0;

    public CreateAccountSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController,
            SectionListView.OnSectionItemEventListener pClickListener) {
        super(dataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        // Only SectionCellView items are handled, and the view is cast on that assumption.
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            switch (pItem.getSubType()) {
                case TYPE_NICK:
                    // The item holds the nick as an IPersistentValue, so its value is shown rather than the object.
                    IPersistentValue nick = (IPersistentValue) pItem.getObject();
                    // The raw IPersistentValue yields an Object, so it is cast to CharSequence;
                    // the data source stores a String, which satisfies that cast.
                    view.setMultiTextEditValue((CharSequence) nick.getValue(), 0, false);
                    view.setMultiTextEditSubmit(true);
                    break;
                default:
                    break;
            }
        }
    }
}

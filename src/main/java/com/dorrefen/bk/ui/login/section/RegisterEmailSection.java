/*
 * Declares sub type codes 1 to 5 for an email registration list: a description row, then email and
 * password rows, each with a repeat row. The constructor passes its arguments straight to
 * AbstractSection.
 */
package com.dorrefen.bk.ui.login.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;

public class RegisterEmailSection extends AbstractSection {
    public static final int TYPE_DESCRIPTION = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_REPEAT_EMAIL = 3;
    public static final int TYPE_PASSWORD = 4;
    public static final int TYPE_REPEAT_PASSWORD = 5;

    public RegisterEmailSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
        super(pDataSource, pActivity, pTimeController, pClickListener);
    }

    /**
     * The body is empty, so cells for these items get no text or styling from this section.
     */
    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
    }
}

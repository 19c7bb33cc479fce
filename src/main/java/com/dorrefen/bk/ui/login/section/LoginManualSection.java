/*
 * Draws the two rows of a login-manual step: the description text and the step's image, both taken
 * from the ManualStep the item carries.
 */
package com.dorrefen.bk.ui.login.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.login.controller.ManualStep;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class LoginManualSection extends AbstractSection {

    public static final int TYPE_DESCRIPTION = 0;
    public static final int TYPE_IMAGE = 1;

    public LoginManualSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController,
            SectionListView.OnSectionItemEventListener pClickListener) {
        super(dataSource, pActivity, pTimeController, pClickListener);
    }

    @Override
    public void setupViewItem(View pView, SectionItem pItem) {
        if (pItem.isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pView;
            // Cast for every SectionCellView item; a null step would throw when either row reads
            // from it.
            ManualStep step = (ManualStep) pItem.getObject();
            switch (pItem.getSubType()) {
                case TYPE_DESCRIPTION:
                    // headerText is a string resource id and headerParams its format arguments, so
                    // the text is filled in at display time.
                    view.setDescriptionText(context.getString(step.headerText, step.headerParams));
                    break;
                case TYPE_IMAGE:
                    view.setPoster(step.getBitmap());
                    // The background is set to the platform's transparent colour, resolved through
                    // the resources on each setup.
                    view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    break;
                default:
                    break;
            }
        }
    }
}

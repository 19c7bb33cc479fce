/*
 * Builds the two-row list for one step of the login manual: a description row and, after a
 * separator, an image row, both carrying the current ManualStep for LoginManualSection to draw.
 */
package com.dorrefen.bk.ui.login.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.login.controller.ManualStep;
import com.dorrefen.bk.ui.login.section.LoginManualSection;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class LoginManualDataSource extends DefaultDataSource {

    private ManualStep mCurrentStep;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();
        mItemList.add(new SectionItem(SectionCellView.class, mCurrentStep, LoginManualSection.TYPE_DESCRIPTION));
        mItemList.add(SectionItem.createSeparatorItem());
        mItemList.add(new SectionItem(SectionCellView.class, mCurrentStep, LoginManualSection.TYPE_IMAGE));
        return this;
    }

    /**
     * Set this before building; a null step reaches LoginManualSection, which reads fields from it
     * and would throw.
     */
    public void setCurrentStep(ManualStep currentStep) {
        this.mCurrentStep = currentStep;
    }
}

/*
 * Groups reports into a date-sectioned item list. Reports are walked in the order mReports holds
 * them, and a category header with the formatted date is inserted each time that date differs from
 * the previous report's. One cell follows for each report. setReports must be called before
 * generateSectionItemList, because the list is read without a null check.
 */
package com.dorrefen.bk.ui.report.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.Reports;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;

public class ReportDataSource extends DefaultDataSource {

    private Reports mReports;

    public void setReports(Reports pReports) {
        mReports = pReports;
    }

    public Reports getReports() {
        return mReports;
    }

    @Override
    public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
        // The list is rebuilt from scratch on every call. An empty report collection yields just
        // one separator item and no headers.
        mItemList = new ArrayList<SectionItem>();
        if (mReports.isEmpty()) {
            mItemList.add(SectionItem.createSeparatorItem());
        } else {
            String lastDate = null;
            for (Report r : mReports) {
                String currentDate = DateTimeUtils.getFormattedDate(context, r.getDate());
                // Only neighbouring reports are compared, so the order of mReports decides
                // grouping: dates A, A, B give header A, two cells, header B, one cell, while A,
                // B, A repeat header A.
                if (lastDate == null || (lastDate != null && !lastDate.equals(currentDate))) {
                    mItemList.add(SectionItem.createCategoryHeaderItem(currentDate));
                    lastDate = currentDate;
                }
                mItemList.add(new SectionItem(SectionCellView.class, r, 0));
            }
        }
        return this;
    }

}

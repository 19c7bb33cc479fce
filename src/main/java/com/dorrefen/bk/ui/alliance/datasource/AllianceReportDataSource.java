/*
 * Turns a report list into a list grouped by day. A category header with the formatted date comes
 * before each run of reports sharing that date, and one cell per report follows, in the list's
 * iteration order. The report list must be set before building, because it is iterated without a
 * null check.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.alliance.AllianceReports;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * Contains all alliance specific reports organized by day.
 * 
 */
public class AllianceReportDataSource extends DefaultDataSource {

	private AllianceReports mAllianceReports;

	public void setAllianceReports(AllianceReports pAllianceReports) {
		mAllianceReports = pAllianceReports;
	}

	@Override
	public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
		mItemList = new ArrayList<SectionItem>();
		String lastDate = null;
		for (AllianceReport r : mAllianceReports) {
			String currentDate = DateTimeUtils.getFormattedDate(context, r.date);
			// A header is added only when the formatted date differs from the previous report's.
			// Dates A, A, B give header A, two cells, header B, one cell, while A, B, A would
			// repeat header A.
			if (lastDate == null || !lastDate.equals(currentDate)) {
				lastDate = currentDate;
				SectionItem itemHeader = SectionItem.createCategoryHeaderItem(currentDate);
				mItemList.add(itemHeader);
			}
			mItemList.add(new SectionItem(SectionCellView.class, r, 0));
		}
		// The trailing separator is added even when there are no reports.
		mItemList.add(SectionItem.createSeparatorItem());
		return this;
	}
}

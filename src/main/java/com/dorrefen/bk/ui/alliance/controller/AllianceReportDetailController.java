/*
 * Shows a single alliance report that a caller, such as AllianceReportEventListener, serializes
 * into the arguments under KEY_ALLIANCE_REPORT. The report is read once in onCreate and handed to
 * the data source on each rebuild. The data source is shown as one section whose listener opens
 * player or alliance profiles.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.ui.alliance.datasource.AllianceReportDetailDataSource;
import com.dorrefen.bk.ui.alliance.section.AllianceReportDetailSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Show the alliance report in a table view
 * 
 */
public class AllianceReportDetailController extends ListViewController {

	public static final String KEY_ALLIANCE_REPORT = "allianceReport";
	private AllianceReport mAllianceReport;
	private AllianceReportDetailDataSource mDataSource;
	private AllianceReportDetailEventListener mEventListener;

	@Override
	public void onCreate() {
		super.onCreate();
		this.setTitle(R.string.alliance_report);
		// A missing key yields null, and that null is passed on to the data source.
		mAllianceReport = (AllianceReport) getArguments().getSerializable(
				KEY_ALLIANCE_REPORT);
	}

	@Override
	protected void generateDataSourceList() {
		mDataSource = new AllianceReportDetailDataSource();
		mEventListener = new AllianceReportDetailEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		mDataSource.setAllianceReport(mAllianceReport);
		mDataSource.generateSectionItemList(context(), this);
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		aSectionList.add(new AllianceReportDetailSection(mDataSource,
				activity(), this, mEventListener));
		return aSectionList;
	}
}

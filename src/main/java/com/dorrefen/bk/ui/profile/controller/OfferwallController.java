/*
 * Shows offerwall entries in a single list section. generateDataSourceList creates the data source
 * and the click listener. generateSectionList then fills the source and wraps it in an
 * OfferwallSection together with that listener. The controller registers for no notification type.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.datasource.OfferwallDataSource;
import com.dorrefen.bk.ui.profile.section.OfferwallSection;

import java.util.ArrayList;
import java.util.List;

public class OfferwallController extends ListViewController {
	private OfferwallDataSource mDataSource;
	private OfferwallEventListener mEventListener;

	@Override
	public void onCreate() {
		super.addNotificationType(OBSERVER_TYPE.NONE);
		setTitle(R.string.free_gold);
		super.onCreate();
	}

	@Override
	protected void generateDataSourceList() {
		// Both fields are used by generateSectionList, so this must run before it.
		mDataSource = new OfferwallDataSource();
		mEventListener = new OfferwallEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();

		// Generate section 1 item list
		mDataSource.generateSectionItemList(context(), this);
		// Instantiate first section and add it to section list
		OfferwallSection aSection = new OfferwallSection(mDataSource, activity(), this, mEventListener);
		aSectionList.add(aSection);

		return aSectionList;
	}
}

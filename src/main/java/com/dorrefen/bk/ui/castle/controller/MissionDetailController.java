/*
 * Shows the details of one mission in a list screen. Callers pass the mission id in a Bundle.
 * onCreate looks the mission up in the session model, and generateSectionList hands it to a data
 * source that builds the rows of a single section that does not respond to clicks.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.Mission;
import com.dorrefen.bk.ui.castle.datasource.MissionDetailDataSource;
import com.dorrefen.bk.ui.castle.section.MissionDetailSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

public class MissionDetailController extends ListViewController {
	/**
	 * Bundle key shared by onShowController, which writes it, and onCreate, which reads it.
	 */
	public static final String KEY_MISSION_ID = "missionId";
	private MissionDetailDataSource mDataSource;
	private Mission mMission;

	@Override
	public void onCreate() {
		super.onCreate();

		// Without the key, or if findById finds nothing, mMission stays null and is still given to
		// the data source.
		if (getArguments().containsKey(KEY_MISSION_ID)) {
			mMission = context().session.model.missions
					.findById(getArguments().getInt(KEY_MISSION_ID));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorrefen.bk.ui.common.controller.ListViewController#
	 * generateDataSourceList()
	 */
	@Override
	protected void generateDataSourceList() {
		// Must run before generateSectionList, which uses mDataSource without checking for null.
		mDataSource = new MissionDetailDataSource();
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> sectionList = new ArrayList<SectionListView>(2);

		// The mission is set before the items are generated, so the rows reflect it.
		mDataSource.setMission(mMission);
		mDataSource.generateSectionItemList(context(), this);
		SectionListView section = new MissionDetailSection(mDataSource,
				this.activity(), this, AbstractSection.NO_CLICK_LISTENER);
		sectionList.add(section);

		return sectionList;
	}

	/**
	 * Opens the mission details for the given mission
	 * 
	 * @param pController
	 * @param pMissionId
	 */
	public static void onShowController(Controller pController,
			Integer pMissionId) {
		Bundle bundle = new Bundle();
		// putInt unboxes the Integer, so a null id throws a NullPointerException here.
		bundle.putInt(KEY_MISSION_ID, pMissionId);

		// Opens the controller through the caller's parent, with the bundle read back in onCreate.
		pController.parent().openController(MissionDetailController.class,
				bundle);
	}
}

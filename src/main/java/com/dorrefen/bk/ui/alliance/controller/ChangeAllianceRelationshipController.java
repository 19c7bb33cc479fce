/*
 * Shows, as a modal, the relationship states the player can set toward one alliance.
 * openController serializes the alliance under KEY_ALLIANCE and shows this controller modally.
 * onCreate reads the alliance back and uses its name as the title. Each rebuild gives the alliance
 * to the data source, and the result is shown as one section whose listener sends the chosen
 * state.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.alliance.datasource.ChangeAllianceRelationshipDataSource;
import com.dorrefen.bk.ui.alliance.section.ChangeAllianceRelationshipSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the player change the diplomatic relationship to an alliance
 * 
 */
public class ChangeAllianceRelationshipController extends ListViewController {

	public static final String KEY_ALLIANCE = "alliance";
	private PublicAlliance mAlliance;
	private ChangeAllianceRelationshipDataSource mDataSource;
	private ChangeAllianceRelationshipEventListener mEventListener;

	@Override	
	 public void onCreate() {
		// The alliance and title are set before super.onCreate runs, so they are in place for
		// anything it does.
		if (getArguments().containsKey(KEY_ALLIANCE)) {
			mAlliance = (PublicAlliance) getArguments().getSerializable(KEY_ALLIANCE);
		}
		// Without the argument the title stays unset and the data source receives null.
		if (mAlliance != null) {
			setTitle(mAlliance.getName());
		}
		super.onCreate();
	}

	@Override
	protected void generateDataSourceList() {
		mDataSource = new ChangeAllianceRelationshipDataSource();
		mEventListener = new ChangeAllianceRelationshipEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		mDataSource.setAlliance(mAlliance);
		mDataSource.generateSectionItemList(context(), this);
		List<SectionListView> aSectionList = new ArrayList<SectionListView>();
		aSectionList.add(new ChangeAllianceRelationshipSection(mDataSource, activity(), this,
				mEventListener));
		return aSectionList;
	}

	public static void openController(Controller pController,
			PublicAlliance pAlliance) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(ChangeAllianceRelationshipController.KEY_ALLIANCE, pAlliance);
		// Shown modally, unlike the profile screens, which open in the parent; the event listener
		// closes it after a change.
		pController.showModalController(ChangeAllianceRelationshipController.class, arguments);
	}
}

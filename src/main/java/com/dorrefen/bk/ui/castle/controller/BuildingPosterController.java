package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.ui.castle.datasource.BuildingPosterDataSource;
import com.dorrefen.bk.ui.castle.section.BuildingPosterSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the poster for a given building in a controller of its own.
 */
public class BuildingPosterController extends ListViewController {
	/**
	 * Same key string as BuildingDetailsController.KEY_CURRENT_BUILDING_PK, so one argument bundle
	 * works for both controllers.
	 */
	public static final String KEY_BUILDING_ID = "buildingPk";

	private Building mBuilding;
	private BuildingPosterDataSource mDataSource;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Without this key mBuilding stays null and the data source is given null.
		if (getArguments().containsKey(KEY_BUILDING_ID)) {
			int buildingId = getArguments().getInt(KEY_BUILDING_ID);
			mBuilding = session().model.buildings.findById(buildingId);
		}
	}
	
	@Override
	protected void generateDataSourceList() {
		mDataSource = new BuildingPosterDataSource();
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		//setup basic data source and its sections
		List<SectionListView> sectionList = new ArrayList<SectionListView>(2);
		
		// Refilled on every list build from the building resolved in onCreate.
		mDataSource.setBuilding(mBuilding);
		mDataSource.generateSectionItemList(this.context(), this);
		
		SectionListView section = new BuildingPosterSection(mDataSource, 
				this.activity(), this, AbstractSection.NO_CLICK_LISTENER);
		sectionList.add(section);
		
		return sectionList;
	}
	
	/**
	 * Convenience method for starting the view controller.
	 * @param pController the controller from which we want to start
	 * @param pBuildingId the identifier of the building which should be displayed
	 */
	public static void showController(Controller pController, int pBuildingId) {
		// The building id is the only argument; onCreate reads it back under KEY_BUILDING_ID.
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_BUILDING_ID, pBuildingId);
		
		pController.parent().openController(BuildingPosterController.class, arguments);
	}
}

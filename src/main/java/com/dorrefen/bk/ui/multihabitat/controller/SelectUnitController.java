/*
 * Shows a list of unit types to pick from. onCreate reads the Bundle arguments into fields, and
 * generateSectionList copies them into the SelectUnitDataSource made by generateDataSourceList
 * before it builds the items. One SelectUnitSection renders the list, and its clicks go to a
 * SelectUnitEventListener that reads getAction and getResourceId.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.multihabitat.datasource.SelectUnitDataSource;
import com.dorrefen.bk.ui.multihabitat.section.SelectUnitSection;

import java.util.ArrayList;
import java.util.List;

public class SelectUnitController extends ListViewController {
	
	public static final String KEY_WANTED_RESOURCE_ID= "mResourceId";
	
	public static final String KEY_SELECTED_UNIT = "currentUnit";
	
	public static final String KEY_HAS_ALL_UNITS = "hasAllUnits";
	
	public static final String KEY_ACTION = "action";
	
	public static final String KEY_TITLE = "title";
	
	public static final int NO_ACTION = -1;
	
	public static final int ACTION_SELECT_FOR_HABITAT_SORTING =0;
	
	private SelectUnitEventListener mSelectUnitEventListener;

	/** 
	 * switch between 
	 * <li>ACTION_SELECT_FOR_HABITAT_SORTING = 0</li>
	 * <li>NO_ACTION = -1</li>
	 */
	private int mAction=-1;
	
	private SelectUnitDataSource mSelectUnitDataSource;
	
	private Integer mResourceId;
	
	private int mSelectedUnitId;
	
	private boolean mHasAllUnits = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Bundle args = getArguments();
		// Bundle.getInt returns 0 for a missing key, so with no resource id the listener takes the
		// recruitment path.
		mResourceId = args.getInt(KEY_WANTED_RESOURCE_ID);
		
		mSelectedUnitId = args.getInt(KEY_SELECTED_UNIT);
		
		// Without this key mAction stays -1, which is NO_ACTION.
		if (args.containsKey(KEY_ACTION)) {
			mAction = args.getInt(KEY_ACTION);
		}
		
		if (args.containsKey(KEY_HAS_ALL_UNITS)) {
			mHasAllUnits = args.getBoolean(KEY_HAS_ALL_UNITS);
		}
		
		// A caller-supplied title takes priority; otherwise the default select-unit-type string is
		// used.
		if (args.containsKey(KEY_TITLE)) {
			setTitle(args.getString(KEY_TITLE));
		}
		else {
			setTitle(context().getString(R.string.select_unit_type));
		}
		
		// The listener keeps this controller and reads its action and resource id at click time,
		// not at creation.
		mSelectUnitEventListener = new SelectUnitEventListener(this);
	}
	
	/**
	 * return -1 if not valid
	 */
	public int getAction() {
		return mAction;
	}
	
	@Override
	protected void generateDataSourceList() {
		mSelectUnitDataSource = new SelectUnitDataSource();
	}
	
	@Override
	protected List<SectionListView> generateSectionList() {
		// These setters must run before generateSectionItemList, which builds the items from them.
		mSelectUnitDataSource.setResourceId(mResourceId);
		mSelectUnitDataSource.setUnitId(mSelectedUnitId);
		mSelectUnitDataSource.setHasAllUnits(mHasAllUnits);
		mSelectUnitDataSource.generateSectionItemList(context(), this);
		List<SectionListView>aSectionList = new ArrayList<SectionListView>();
		aSectionList.add(new SelectUnitSection(mSelectUnitDataSource, activity(), this, mSelectUnitEventListener));
		return aSectionList;
	}
	
	public int getResourceId() {
		// mResourceId is set from getInt in onCreate, so unboxing is fine once onCreate has run.
		return mResourceId;
	}
	
	public static final int TYPE_ALL_UNITS = -1;
}

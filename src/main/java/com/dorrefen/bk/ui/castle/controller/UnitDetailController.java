/*
 * Shows the details of one unit, identified by a primary key passed in the argument bundle under
 * KEY_UNIT_ID. showController builds that bundle and asks the parent controller to open this
 * class. onCreate resolves the key to a Unit from the session model, and generateSectionList
 * passes it to the data source and builds a single section. generateDataSourceList must run before
 * generateSectionList, because the latter uses the data source and listener the former creates.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.castle.datasource.UnitDetailDataSource;
import com.dorrefen.bk.ui.castle.section.UnitDetailSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will display the unit details view.
 *
 */
public class UnitDetailController extends ListViewController {
	
	public static final String KEY_UNIT_ID = "unitPk";
	
	private UnitDetailDataSource mDataSource;
	private UnitDetailEventListener mEventListener;
	private Unit mUnit;

	@Override
	public void onCreate() {
		super.onCreate();
		// Without the key, mUnit stays null and the data source is given null.
		if (getArguments().containsKey(KEY_UNIT_ID)) {
			mUnit = context().session.model.units.findById(getArguments().getInt(KEY_UNIT_ID));
		}
	}
	
	@Override
	protected void generateDataSourceList() {
		mDataSource = new UnitDetailDataSource();
		mEventListener = new UnitDetailEventListener(this);
	}

	@Override
	protected List<SectionListView> generateSectionList() {
		List<SectionListView> list = new ArrayList<SectionListView>(1);
		mDataSource.setUnit(mUnit);
		mDataSource.generateSectionItemList(context(), this);
		list.add(new UnitDetailSection(mDataSource, activity(), this, mEventListener));
		return list;
	}
	
	/**
	 * Use this to show the controller.
	 * @param pController Controller to pass to to open the view
	 * @param pUnitId Id of the unit to show.
	 */
	public static void showController(Controller pController, int pUnitId) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_UNIT_ID, pUnitId);
		pController.parent().openController(UnitDetailController.class, bundle);
	}
}

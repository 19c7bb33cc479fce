/*
 * Shows a modal recruit screen for one unit. openController puts the unit id in a Bundle and opens
 * this controller modally. generateDataSourceList creates the data source and an event listener
 * bound to it. generateSectionList then resolves the unit, fills the data source and builds a
 * single section that sends taps to that listener.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.castle.datasource.RecruitDataSource;
import com.dorrefen.bk.ui.castle.section.RecruitSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the means for a user to recruit a new unit.
 */
public class RecruitController extends ListViewController {
    /**
     * Bundle key written by openController and read in generateSectionList.
     */
    public static final String KEY_UNIT_ID = "unitId";
    private RecruitDataSource mDataSource;
    private RecruitEventListener mEventListener;

    @Override
    public void onCreate() {
        super.onCreate();

        this.setTitle(R.string.recruit);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dorrefen.bk.ui.common.controller.ListViewController#
     * generateDataSourceList()
     */
    @Override
    protected void generateDataSourceList() {
        this.mDataSource = new RecruitDataSource();
        // The listener gets the same data source as the section, so it works on the rows the
        // section shows.
        this.mEventListener = new RecruitEventListener(this, mDataSource);
    }

    /* (non-Javadoc)
     * @see com.dorrefen.bk.ui.common.controller.ListViewController#generateSectionList()
     */
    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> sectionList = new ArrayList<SectionListView>(2);
        // Without the key, no unit is set and the data source builds its rows from whatever it
        // already holds.
        if (getArguments().containsKey(KEY_UNIT_ID)) {
            // Looks the unit up in the session model each time the section list is built.
            Unit unit = session().model.units.findById(getArguments().getInt(KEY_UNIT_ID));
            mDataSource.setUnit(unit);
        }
        mDataSource.generateSectionItemList(context(), this);
        // One section, using the listener created in generateDataSourceList, so that method must
        // already have run.
        sectionList.add(new RecruitSection(mDataSource, this.activity(), this, mEventListener));

        return sectionList;
    }

    /**
     * Opens the controller with the preset values.
     * 
     * @param pController
     * @param pUnitId
     */
    public static void openController(Controller pController, int pUnitId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_UNIT_ID, pUnitId);
        // Opens as a modal through showModalController, whereas MissionDetailController opens
        // through its parent's openController.
        pController.showModalController(RecruitController.class, bundle);
    }
}

/*
 * Shows a list of server worlds to choose from as a single section wired to
 * WorldSelectionEventListener. generateSectionList fills the data source from the context and
 * relies on generateDataSourceList having created it and the listener first. openController is a
 * static entry point that presents this screen modally from any controller.
 */
package com.dorrefen.bk.ui.general.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.general.datasource.WorldSelectionDataSource;
import com.dorrefen.bk.ui.general.section.WorldSelectionSection;

import java.util.ArrayList;
import java.util.List;

public class WorldSelectionController extends ListViewController {
    private WorldSelectionDataSource mDataSource;
    private WorldSelectionEventListener mEventListener;

    @Override
    public void onCreate() {
        super.onCreate();
        
        setTitle(R.string.choose_a_world);
    }
    
    @Override
    protected void generateDataSourceList() {
        mDataSource = new WorldSelectionDataSource();
        mEventListener = new WorldSelectionEventListener(this);
    }
    
    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();

        mDataSource.generateSectionItemList(context(), this);
        
        // add the list of sections
        aSectionList.add(new WorldSelectionSection(mDataSource, activity(), this, mEventListener));
        
        return aSectionList;
    }
    
    /**
     * Opens this screen modally on top of pController, passing null as the second argument.
     */
    public static void openController(Controller pController) {
        pController.showModalController(WorldSelectionController.class, null);
    }
}

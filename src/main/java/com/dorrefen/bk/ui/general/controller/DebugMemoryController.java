/*
 * Shows the memory debug settings as one section of checkbox rows and works out which rows start
 * checked. generateDataSourceList creates the data source and the event listener.
 * generateSectionList fills the data source, rebuilds mSelectionMap from the context and passes
 * that same set to the section. A later call to calculateSelectionMap from
 * DebugMemoryEventListener then refills the very set the section was given.
 */
package com.dorrefen.bk.ui.general.controller;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.general.datasource.DebugMemoryDataSource;
import com.dorrefen.bk.ui.general.section.DebugMemorySection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DebugMemoryController extends ListViewController {
    private DebugMemoryDataSource mDataSource;
    private DebugMemoryEventListener mEventListener;
    /**
     * Holds the subtypes of rows shown checked; this instance is only cleared and refilled, never
     * replaced.
     */
    private Set<Integer> mSelectionMap = new HashSet<Integer>();
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        setTitle("Memory-Settings");
    }
    
    @Override
    protected void generateDataSourceList() {
        mDataSource = new DebugMemoryDataSource();
        mEventListener = new DebugMemoryEventListener(this);
    }
    
    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        
        mDataSource.generateSectionItemList(context(), this);
        
        calculateSelectionMap();
        
        aSectionList.add(new DebugMemorySection(mDataSource, activity(), this, mEventListener, mSelectionMap));
        
        return aSectionList;
    }
    
    /**
     * Rebuilds the checked subtypes from the context. Subtype 1 follows the cleanup toast flag,
     * and at most one of 5 to 8 follows the memory state; for example, state 2 selects 7. Any
     * memory state other than -1, 1, 2 or 3 leaves all four unchecked.
     */
    public void calculateSelectionMap() {
        mSelectionMap.clear();
        
        // show toast when database state is getting cleaned
        if (context().isShowDatabaseCleanupToastEnabled()) {
            mSelectionMap.add(1);
        }
        
        // select current memory setting
        switch (context().getMemoryState()) {
            case -1:
                mSelectionMap.add(5);
                break;
            case 1:
                mSelectionMap.add(6);
                break;
            case 2:
                mSelectionMap.add(7);
                break;
            case 3:
                mSelectionMap.add(8);
                break;
        }
    }
}

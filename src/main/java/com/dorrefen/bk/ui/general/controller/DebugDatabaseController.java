/*
 * Builds a read-only debug list of the database state. generateDataSourceList creates the data
 * source. generateSectionList fills it from the context and wraps it in one section whose rows get
 * no click listener. The second method relies on the first having set mDataSource.
 */
package com.dorrefen.bk.ui.general.controller;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.general.datasource.DebugDatabaseDataSource;
import com.dorrefen.bk.ui.general.section.DebugDatabaseSection;

import java.util.ArrayList;
import java.util.List;

public class DebugDatabaseController extends ListViewController {
    private DebugDatabaseDataSource mDataSource;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        setTitle("Database-State");
    }
    
    @Override
    protected void generateDataSourceList() {
        mDataSource = new DebugDatabaseDataSource();
    }
    
    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        
        // Items must be in the data source before the section is built from it.
        mDataSource.generateSectionItemList(context(), this);
        
        // add the list of sections
        aSectionList.add(new DebugDatabaseSection(mDataSource, activity(), this, AbstractSection.NO_CLICK_LISTENER));
        
        return aSectionList;
    }
}

/*
 * Lists in-game community events. generateDataSourceList creates the data source and click
 * listener, which generateSectionList then uses, so they must run in that order. The section is
 * left out when the data source produces no items, and the list is rebuilt on TRANSLATIONS
 * notifications.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.datasource.EventListDataSource;
import com.dorrefen.bk.ui.profile.section.EventListSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of community events ingame.
 *
 */
public class EventListController extends ListViewController {


    private EventListDataSource mEventListDataSource;
    private EventListListener mEventListListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Adds translation updates to the notifications this screen redraws on.
        addNotificationType(Controller.OBSERVER_TYPE.TRANSLATIONS);
    }

    @Override
    protected void generateDataSourceList() {
        mEventListDataSource = new EventListDataSource();
        mEventListListener = new EventListListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<>();
        mEventListDataSource.generateSectionItemList(context(), this);
        // With no event items the screen shows no section at all, not an empty one.
        if (!mEventListDataSource.getSectionItemList().isEmpty()) {
            aSectionList.add(new EventListSection(mEventListDataSource, activity(), this, mEventListListener));
        }
        return aSectionList;
    }
}

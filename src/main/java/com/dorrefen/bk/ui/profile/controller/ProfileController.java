/*
 * Builds the player's own profile screen as a single ProfileSection whose actions go to
 * ProfileEventListener. It also listens for TRANSLATIONS notifications. Before each section build,
 * it opens the localization file when the event tracking feature is on and the file is not yet
 * loaded.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.datasource.ProfileDataSource;
import com.dorrefen.bk.ui.profile.section.ProfileSection;

import java.util.ArrayList;
import java.util.List;

public class ProfileController extends ListViewController {

    private ProfileDataSource mProfileDataSource;
    private ProfileEventListener mEventListener;

    @Override
    public void onCreate() {
        super.onCreate();
        this.setTitle(R.string.profile);

        this.addNotificationType(Controller.OBSERVER_TYPE.TRANSLATIONS);
    }

    @Override
    protected void generateDataSourceList() {
        mProfileDataSource = new ProfileDataSource();
        // Created alongside the data source so generateSectionList can hand both to the section on
        // every rebuild.
        mEventListener = new ProfileEventListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();

        // if event tracking is on -> open the localization file unless it is already loaded
        Session session = context().session;
        // The loaded check stops the localization file from being reopened on every rebuild.
        if (session.defaultvalues.featureEventTracking && !session.localizationManager.isLocalizationLoaded()) {
            session.localizationManager.openLocalizationFile(activity());
        }

        //Create the section listview datasources
        mProfileDataSource.generateSectionItemList(context(), this);

        //Create an array of SectionListViews
        aSectionList.add(new ProfileSection(mProfileDataSource, activity(), this, mEventListener));

        return aSectionList;
    }

}

/*
 * Shows the login options list for a world loader passed in through the arguments Bundle.
 * openController stores the loader under KEY_LOGIN_CONTROLLER and onCreate reads it back.
 * generateSectionList gives the loader to the data source and builds one section, whose events go
 * to a LoginOptionEventListener created alongside the data source.
 */
package com.dorrefen.bk.ui.login.controller;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.login.datasource.LoginOptionDataSource;
import com.dorrefen.bk.ui.login.section.LoginOptionSection;

import java.util.ArrayList;
import java.util.List;

public class LoginOptionController extends ListViewController {
    private LoginOptionDataSource mDataSource;
    private LoginOptionEventListener mEventListener;

    public static final String KEY_LOGIN_INSTANCE = "LoginInstance";
    public static final String KEY_LOGIN_CONTROLLER = "StartScreenController";

    private ILoginWorldsLoader mWorldLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // This cast depends on openController having stored an ILoginWorldsLoader, or null, under
        // this key.
        mWorldLoader = (ILoginWorldsLoader) getArguments().getSerializable(KEY_LOGIN_CONTROLLER);
        setTitle(R.string.login_data);
    }

    @Override
    protected void generateDataSourceList() {
        mDataSource = new LoginOptionDataSource();
        mEventListener = new LoginOptionEventListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> sectionList = new ArrayList<SectionListView>();

        // The loader is given to the data source before its items are generated, on every rebuild.
        mDataSource.setWorldLoader(mWorldLoader);
        mDataSource.generateSectionItemList(context(), this);
        sectionList.add(new LoginOptionSection(mDataSource, activity(), this,
                mEventListener));

        return sectionList;
    }

    /**
     * Reload a list of worlds if there is a worldLoader.
     *
     * @param worldLoader the loader to reload, may be null
     */
    public static void reloadWorlds(ILoginWorldsLoader worldLoader) {
        // A null loader is skipped, so callers may pass one without checking.
        if (worldLoader != null) {
            worldLoader.reloadLoginWorldList();
        }
    }

    public static void openController(BkActivity pActivity, ILoginWorldsLoader pWorldLoader) {
        Bundle extras = new Bundle();
        // putSerializable requires the loader to be Serializable, so every ILoginWorldsLoader
        // passed here must be one.
        extras.putSerializable(KEY_LOGIN_CONTROLLER, pWorldLoader);
        pActivity.showModalController(LoginOptionController.class, extras);
    }
}

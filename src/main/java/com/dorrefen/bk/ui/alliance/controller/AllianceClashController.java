/*
 * Shows the alliance's clashes as a single-section list with an attack/defense switch.
 * onViewCreated adds the two switch buttons and checks attack first. Each generateSectionList call
 * reads the checked button, sets the data source filter, rebuilds its items and wraps them in one
 * AllianceClashSection with the listener made in generateDataSourceList. update asks the server
 * for fresh clashes when the private alliance reports a change, and otherwise runs the base list
 * update.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.view.View;
import android.widget.RadioButton;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.datasource.AllianceClashDataSource;
import com.dorrefen.bk.ui.alliance.section.AllianceClashSection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class AllianceClashController extends ListViewController {

    private AllianceClashDataSource mDataSource;

    private AllianceClashEventListener mEventListener;

    private RadioButton mBtnAttack;

    private RadioButton mBtnDefense;

    public void onCreate() {
        super.onCreate();
        setTitle(context().getString(R.string.clashes));
        isRequestingData = true;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mBtnAttack = mSwitchView.addButton(activity(), context().getString(R.string.attack));
        mBtnDefense = mSwitchView.addButton(activity(), context().getString(R.string.defense));
        // Checking attack here means the first list build applies filter 1.
        mSwitchView.check(mBtnAttack.getId());
        mSwitchView.setVisibility(View.VISIBLE);
    }

    public void update() {
        // When clashes have changed, the base update is skipped in this call and only the network
        // reload runs.
        if (session().player.getPrivateAlliance().hasClashesChanged()) {
            loadClashed();
        } else {
            super.update();
        }
    }


    protected void generateDataSourceList() {
        mDataSource = new AllianceClashDataSource();
        mEventListener = new AllianceClashEventListener(this);
    }

    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<>();
        // filter 1 shows attacks, filter 0 shows defenses
        if (mSwitchView.getCheckedRadioButtonId() == mBtnAttack.getId()) {
            mDataSource.setFiltering(1);
        } else if (mSwitchView.getCheckedRadioButtonId() == mBtnDefense.getId()) {
            mDataSource.setFiltering(0);
        }

        // If neither switch button is checked, setFiltering is not called and the data source
        // keeps whatever filter it had before.
        mDataSource.generateSectionItemList(context(), this);

        aSectionList.add(new AllianceClashSection(mDataSource, activity(), this, mEventListener));
        return aSectionList;
    }

    /**
     * Runs session().loadClashes() in a network task; no post-execute step is defined here.
     */
    public void loadClashed() {
        runNetworkTask(new NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                session().loadClashes();
            }
        });
    }
}

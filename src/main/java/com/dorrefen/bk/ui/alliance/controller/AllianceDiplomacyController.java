/*
 * Lists alliances for diplomacy, either as a plain view or, with ACTION_SHARE_WITH_ALLIANCE, as a
 * selection screen. onCreate reads the action and an optional set of excluded alliance ids from
 * the arguments. generateSectionList passes the action, the selection set and the exclusions to
 * the data source before building one section. In selection mode the submit button sends the
 * chosen ids to the server and closes once the task finishes, or closes at once when nothing is
 * selected.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.datasource.AllianceDiplomacyDataSource;
import com.dorrefen.bk.ui.alliance.section.AllianceDiplomacySection;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllianceDiplomacyController extends ListViewController {

    public final static String KEY_ACTION = "action";

    public final static int ACTION_SHARE_WITH_ALLIANCE = 1;

    /**
     * Stays 0 when KEY_ACTION is absent, which leads to the diplomacy title and no submit button.
     */
    private int mAction;

    public final static String KEY_EXCLUDED_ALLIANCE_IDS = "excludedAllianceIds";

    /**
     * Stays null when the argument is absent and is passed to the data source as it is.
     */
    private Set<Integer> mFilteredAlliances;

    private AllianceDiplomacyDataSource mDataSource;

    private AllianceDiplomacyEventListener mEventListener;

    /**
     * This controller owns the set and hands the same instance to the data source on every
     * rebuild; the submit button reads it.
     */
    private Set<Integer> mSelectionMap = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();

        if (getArguments().containsKey(KEY_ACTION)) {
            mAction = getArguments().getInt(KEY_ACTION);
        }

        if (getArguments().containsKey(KEY_EXCLUDED_ALLIANCE_IDS)) {
            mFilteredAlliances = (Set<Integer>) getArguments().getSerializable(KEY_EXCLUDED_ALLIANCE_IDS);
        }

        if (mAction == ACTION_SHARE_WITH_ALLIANCE) {
            setTitle(R.string.selection);
            setRightButton(R.drawable.button_submit, new View.OnClickListener() {
                public void onClick(View v) {
                    if (!mSelectionMap.isEmpty()) {
                        runNetworkTask(new NetworkTask() {
                            @Override
                            public void doNetwork() throws NetworkException, NetworkClientCommand {
                                session().requestAllianceHabitatReservationSharing(mSelectionMap);
                            }

                            @Override
                            public void onPostExecute() {
                                // Closing happens in onPostExecute, so the screen stays open until
                                // the sharing request has run.
                                close();
                            }
                        });
                    } else {
                        close();
                    }
                }
            });
        } else {
            setTitle(R.string.diplomacy);
        }
    }

    @Override
    protected void generateDataSourceList() {
        mDataSource = new AllianceDiplomacyDataSource();
        mEventListener = new AllianceDiplomacyEventListener(this);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<>();
        mDataSource.setAction(mAction);
        mDataSource.setSelectionMap(mSelectionMap);
        mDataSource.setExludedAlliances(mFilteredAlliances);
        mDataSource.generateSectionItemList(context(), this);
        aSectionList.add(new AllianceDiplomacySection(mDataSource, activity(), this, mEventListener));
        return aSectionList;
    }

}

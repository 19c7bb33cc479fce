/*
 * Searches players by a text query and lists the matching ranking rows. requestData clears
 * mPlayers and fetches the matches through the session in a network task. onPostExecute refills
 * mPlayers and notifies PLAYER_RANKINGS observers. generateSectionList then gives mPlayers to the
 * inherited data source and wraps it in a CommonSearchSection that uses the inherited event
 * listener.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.server.BkServerPlayerRanking;
import com.dorrefen.bk.ui.common.controller.SearchController;
import com.dorrefen.bk.ui.common.section.CommonSearchSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class PlayerSearchController extends SearchController {

    /**
     * Filled only in onPostExecute and emptied at the start of each search, so it holds the
     * results of the last request to finish.
     */
    private final List<BkServerPlayerRanking> mPlayers = new ArrayList<BkServerPlayerRanking>();

    @Override
    public void onCreate() {
        super.onCreate();
        this.setTitle(R.string.search_player);
        this.setNotificationType(Controller.OBSERVER_TYPE.PLAYER_RANKINGS);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        edit.setMultiTextEditHint(context().getString(R.string.search_player));
    }

    @Override
    protected void requestData(final String query) {

        // Emptied right away so a rebuild during the request shows no results from the previous
        // query.
        mPlayers.clear();

        //Query the server for the results.
        runNetworkTask(new NetworkTask() {
            private List<BkServerPlayerRanking> responsePlayers;

            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                responsePlayers = session().requestFindPlayerRanking(query);
            }

            @Override
            public void onPostExecute() {
                // Cleared again because overlapping requests each refill the list; clearing first
                // means the last response to finish replaces the others rather than being added to
                // them.
                mPlayers.clear();
                // A null response leaves the list empty, but observers are still notified so the
                // screen rebuilds.
                if (responsePlayers != null) {
                    mPlayers.addAll(responsePlayers);
                }
                session().notifyObservers(Controller.OBSERVER_TYPE.PLAYER_RANKINGS);
            }
        });
    }


    @Override
    protected List<SectionListView> generateSectionList() {
        mDataSource.setPlayers(mPlayers);
        //Create the section listview DataSources
        mDataSource.generateSectionItemList(context(), this);

        //Create an array of SectionListViews
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();
        aSectionList.add(new CommonSearchSection(mDataSource, activity(), this, mEventListener));

        return aSectionList;
    }
}

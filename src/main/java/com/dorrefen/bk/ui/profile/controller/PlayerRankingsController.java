/*
 * Shows a window of the player ranking list around one central player and grows it a page at a
 * time in either direction. onCreate picks the first rank window from the player passed in the
 * arguments. The first update fetches that window, and later updates rebuild the list and restore
 * the scroll position based on lastDirection. getPrevious and getNext move startPosition and
 * endPosition, then call getRankings. Its network task merges rows it has not seen before into
 * mPlayerRankingList and notifies PLAYER_RANKINGS observers, which leads back into update.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.server.BkServerPlayerRanking;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.datasource.PlayerRankingDataSource;
import com.dorrefen.bk.ui.profile.section.PlayerRankingsSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class PlayerRankingsController extends RankingsController {

    public static final String KEY_PLAYER = "player";
    /**
     * True until the first update starts the initial fetch; onDestroy sets it back so a recreated
     * controller fetches again.
     */
    private boolean mFirstStart = true;

    private PublicPlayer mCentralPlayer;
    private List<BkServerPlayerRanking> mPlayerRankingList;
    private PlayerRankingDataSource mPlayerRankingDataSource;

    /**
     * Direction of the most recently finished fetch; update reads it to choose where to scroll
     * after a rebuild.
     */
    private int lastDirection;

    @Override
    public void onCreate() {
        super.onCreate();
        this.setNotificationType(Controller.OBSERVER_TYPE.PLAYER_RANKINGS);

        mCentralPlayer = (PublicPlayer) getArguments().getSerializable(KEY_PLAYER);

        // Example: rank 120 with a half size of 50 requests ranks 70 to 170. Rank 30, or an
        // unranked player with rank 0, falls back to ranks 1 to 101.
        if (mCentralPlayer.getRank() != 0 && mCentralPlayer.getRank() > HALF_NUMBER_ITEMS_PER_REQUEST) {
            this.startPosition = mCentralPlayer.getRank() - HALF_NUMBER_ITEMS_PER_REQUEST;
            this.endPosition = mCentralPlayer.getRank() + HALF_NUMBER_ITEMS_PER_REQUEST;
        } else {
            this.startPosition = 1;
            this.endPosition = NUMBER_ITEMS_PER_REQUEST;
        }
        mPlayerRankingList = new ArrayList<BkServerPlayerRanking>();
    }

    @Override
    public void onViewCreated() {
        mSwitchView.setVisibility(View.GONE);
        super.onViewCreated();
    }


    @Override
    public void onDestroy() {
        mPlayerRankingList = null;
        mFirstStart = true;
        super.onDestroy();
    }

    @Override
    protected void onOpenSearch() {
        parent().openController(PlayerSearchController.class, new Bundle());
    }

    @Override
    public void update() {
        // This branch only starts the fetch and does not rebuild the list. The notification from
        // onPostExecute triggers a second update, which takes the else branch. While isOutOfMemory
        // is set, the initial fetch is not started from here.
        if (mFirstStart && !isOutOfMemory) {
            mFirstStart = !mFirstStart;
            getRankings(INITIAL_POSITION);
        } else {
            super.update();

            // Set the position to be scrolled
            if (lastDirection == INITIAL_POSITION) {
                // After the initial load, scroll to the central player's row, or to row 0 if the
                // player is not in the list.
                final int position = findCentralPlayer();
                this.scrollListToPositionDirectly(position);
            } else if (lastDirection == PREVIOUS) {
                // PREVIOUS rows were prepended, and scrollIndex holds the size before the merge.
                // Example: old size 101 with 50 new rows gives 151 - 101 - 1 = 49, the last new
                // row just above the old top.
                final int position = mPlayerRankingList.size() - scrollIndex - 1;
                this.scrollListToPositionDirectly(position);
            } else if (lastDirection == NEXT) {
                // After NEXT, the old size is the index of the first appended row.
                final int position = scrollIndex;
                this.scrollListToPositionDirectly(position);
            }
        }
    }

    @Override
    protected void generateDataSourceList() {
        mPlayerRankingDataSource = new PlayerRankingDataSource();
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<SectionListView>();

        // The data source is given the current merged list before it builds its section items.
        mPlayerRankingDataSource.setPlayerRankingList(mPlayerRankingList);

        //Create the section listview datasources
        mPlayerRankingDataSource.generateSectionItemList(context(), this);

        //Create an array of SectionListViews
        aSectionList.add(new PlayerRankingsSection(mPlayerRankingDataSource, activity(), mCentralPlayer.getId(), this, this, new RankingSectionListener(this)));

        return aSectionList;
    }

    @Override
    protected void getRankings(final int direction) {
        runNetworkTask(new NetworkTask() {

            List<BkServerPlayerRanking> result;

            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                try {
                    // An OutOfMemoryError leaves result null and sets isOutOfMemory. onPostExecute
                    // then adds nothing but still notifies observers.
                    result = session().requestPlayersRanking(startPosition, endPosition);
                } catch (OutOfMemoryError e) {
                    // Out of memory! ;-)
                    isOutOfMemory = true;
                }
            }

            @Override
            public void onPostExecute() {
                // Recorded even when nothing came back, so update still applies the scroll rule
                // for this direction.
                lastDirection = direction;
                if (result != null && result.size() > 0) {
                    isOutOfMemory = false;
                    List<BkServerPlayerRanking> newPlayers = new ArrayList<BkServerPlayerRanking>();
                    // Rows are compared by id against everything already listed. Adjacent windows
                    // can overlap, for example when getPrevious ends at the current top rank, and
                    // the repeated rows are dropped here.
                    for (BkServerPlayerRanking p : result) {
                        boolean found = false;
                        for (BkServerPlayerRanking p2 : mPlayerRankingList) {
                            if (p.id == p2.id) {
                                found = true;
                            }
                        }
                        if (!found) {
                            newPlayers.add(p);
                        }
                    }
                    // Prepending keeps the list ordered by rank for PREVIOUS; INITIAL_POSITION and
                    // NEXT append.
                    if (direction == PREVIOUS) {
                        mPlayerRankingList.addAll(0, newPlayers);
                    } else {
                        mPlayerRankingList.addAll(newPlayers);
                    }
                }
                // Fires whether or not rows were added, which drives the next update and its
                // scroll step.
                session().notifyObservers(Controller.OBSERVER_TYPE.PLAYER_RANKINGS);
            }
        });
    }

    /**
     * Linear search by player id; returns 0 when the central player is absent.
     */
    public int findCentralPlayer() {
        for (int i = 0; i < mPlayerRankingList.size(); i++) {
            BkServerPlayerRanking player = mPlayerRankingList.get(i);
            if (player.id == mCentralPlayer.getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the index of the first row with this rank; 0 means either a match at the top or no
     * match.
     */
    public int findFirstPlayerWithRank(int rank) {
        for (int i = 0; i < mPlayerRankingList.size(); i++) {
            BkServerPlayerRanking player = mPlayerRankingList.get(i);
            if (player.rank == rank) {
                return i;
            }
        }
        return 0;
    }

    // Get the rankings of players with LOWER rank than the first one on the list
    @Override
    protected void getPrevious() {
        // The pre-merge size is kept so update can work out how many rows were prepended.
        this.scrollIndex = mPlayerRankingList.size();

        // Get the first player from the current list
        BkServerPlayerRanking player = mPlayerRankingList.get(0);
        // If the reference is not the top rank minus one, the new window ends at the top row's
        // rank, and that rank becomes the reference. Otherwise the previous end moves back by one
        // page minus one.
        if (referencedPosition != (player.rank - 1)) {
            this.endPosition = player.rank;
            this.referencedPosition = player.rank;
        } else {
            this.endPosition = this.endPosition - (NUMBER_ITEMS_PER_REQUEST - 1);
        }
        // Example: an end of 170 gives a start of 70. A top rank of 70 gives -30, which is raised
        // to 1.
        this.startPosition = this.endPosition - (NUMBER_ITEMS_PER_REQUEST - 1);
        if (this.startPosition < 1) {
            this.startPosition = 1;
        }
        getRankings(PREVIOUS);
    }

    // Get the rankings of players with HIGHER rank than the last one on the list
    @Override
    protected void getNext() {
        // The current size becomes the index of the first row the NEXT merge appends.
        this.scrollIndex = mPlayerRankingList.size();

        // Get the last player from the current list
        BkServerPlayerRanking referencedPlayer = mPlayerRankingList.get(mPlayerRankingList.size() - 1);

        // Get the index of the first player with the same rank
        Integer indexOfFirstPlayerWithRank = findFirstPlayerWithRank(referencedPlayer.rank);

        // Get the referenced Rank by adding the last player rank and the number of repeated rankings
        Integer referencedRank = referencedPlayer.rank + (mPlayerRankingList.size() - indexOfFirstPlayerWithRank);
        // Ties at the last rank are skipped. Example: the last row has rank 170 at index 100, and
        // the first rank-170 row is at index 98 of 101 rows, so 170 + 3 = 173. A repeat of the
        // same reference advances the old start by one page minus one instead.
        if (referencedPosition.intValue() != referencedRank.intValue()) {
            this.startPosition = referencedRank;
            this.referencedPosition = referencedRank;
        } else {
            this.startPosition = this.startPosition + (NUMBER_ITEMS_PER_REQUEST - 1);
        }
        // The window is NUMBER_ITEMS_PER_REQUEST rows wide, so a start of 173 gives an end of 273.
        this.endPosition = this.startPosition + (NUMBER_ITEMS_PER_REQUEST - 1);
        getRankings(NEXT);
    }

    @Override
    public void onRankingItemClicked(SectionItem pListItem) {
        // Only ranking rows open a profile; items with any other object are ignored, although the
        // listener still reports the event as handled.
        if (pListItem.getObject() instanceof BkServerPlayerRanking) {
            final BkServerPlayerRanking player = (BkServerPlayerRanking) pListItem.getObject();
            PlayerProfileController.onShowPlayerProfile(this, player.id);
        }
    }
}

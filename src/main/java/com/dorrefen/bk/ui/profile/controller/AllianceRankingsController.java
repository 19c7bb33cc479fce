/*
 * Shows an alliance ranking as a window of rows around one central alliance, with one cached list
 * per mode: total points rank and average rank. setupMode picks the first window around the
 * central alliance's rank and fetches it, or reuses the rows already loaded for that mode.
 * getPrevious and getNext work out the next rank window from the edges of the loaded list and
 * fetch it. Each fetch prepends or appends the rows, records the direction and row count, then
 * notifies ALLIANCE_RANKINGS, the observer type registered in onCreate. update then scrolls using
 * that direction and scrollIndex.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.ui.alliance.controller.AllianceProfileController;
import com.dorrefen.bk.ui.alliance.controller.AllianceSearchController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.datasource.AllianceRankingDataSource;
import com.dorrefen.bk.ui.profile.section.AllianceRankingsSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.util.ArrayList;
import java.util.List;

public class AllianceRankingsController extends RankingsController {

    /**
     * Loaded rows for points mode, kept in rank order by prepending earlier pages and appending
     * later ones; mAverageAllianceList does the same for average mode. Neither list is cleared
     * here, so switching modes keeps each mode's pages.
     */
    private final List<BkServerAllianceRanking> mAllAllianceList;
    private final List<BkServerAllianceRanking> mAverageAllianceList;
    /**
     * Whether it is the view with the points-based ranking or with the average-based ranking.
     */
    private boolean mIsAverageMode;
    /**
     * PublicAlliance whose ranking it is.
     */
    private PublicAlliance mCentralAlliance;
    /**
     * List of alliances to display.
     */
    private AllianceRankingDataSource mAllianceRankingDataSource;
    /**
     * Direction of the last finished fetch (INITIAL_POSITION, PREVIOUS or NEXT); -1 means no fetch
     * has finished yet, and update then skips scrolling.
     */
    private int mLastDirection;
    /**
     * Row count of the last fetch; 0 stops update from scrolling after an empty page.
     */
    private int mLastResultSize;

    public AllianceRankingsController() {
        mAllAllianceList = new ArrayList<>();
        mAverageAllianceList = new ArrayList<>();
        mLastDirection = -1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The arguments must carry a PublicAlliance under "alliance"; it is used without a null
        // check in setupMode and when building the section.
        mCentralAlliance = (PublicAlliance) getArguments().getSerializable("alliance");
        mIsAverageMode = false;
        setNotificationType(Controller.OBSERVER_TYPE.ALLIANCE_RANKINGS);
    }

    @Override
    public void update() {
        super.update();
        // Scrolls only after a fetch has finished with rows, so a redraw after an empty page
        // leaves the list where the user had it.
        if (mLastDirection != -1 && mLastResultSize > 0) {
            scrollToAlliance();
        }
    }

    @Override
    protected void generateDataSourceList() {
        // A fresh data source is made each time; setupMode then either fetches the first page for
        // the current mode or redraws the cached rows.
        mAllianceRankingDataSource = new AllianceRankingDataSource();
        setupMode(mIsAverageMode);
    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<>();
        List<BkServerAllianceRanking> allianceList;
        if (mIsAverageMode) {
            allianceList = mAverageAllianceList;
        } else {
            allianceList = mAllAllianceList;
        }

        // With no rows loaded for the current mode, no section is returned and the list is empty.
        if (!allianceList.isEmpty()) {
            Integer rank;
            if (mIsAverageMode) {
                // The rank of the first loaded row is the top of the current window; the data
                // source gets it together with the rows.
                rank = allianceList.get(0).rankAverage;
            } else {
                rank = allianceList.get(0).rank;
            }
            mAllianceRankingDataSource.setRank(rank);
            mAllianceRankingDataSource.setAllianceList(allianceList);
            mAllianceRankingDataSource.generateSectionItemList(context(), this);
            aSectionList.add(
                new AllianceRankingsSection(mAllianceRankingDataSource, activity(), mIsAverageMode, mCentralAlliance.getId(), this,
                    new RankingSectionListener(this)));

        }
        return aSectionList;
    }

    @Override
    public void onRankingItemClicked(SectionItem pListItem) {
        if (pListItem.getObject() instanceof BkServerAllianceRanking) {
            BkServerAllianceRanking anAlliance = (BkServerAllianceRanking) pListItem.getObject();
            AllianceProfileController.onShowAllianceProfile(this, anAlliance.id);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches neither button leaves the mode as it was, but setupMode still runs
        // and redraws or fetches for that mode.
        if (checkedId == mBtnPoints.getId()) {
            mIsAverageMode = false;
        } else if (checkedId == mBtnAverage.getId()) {
            mIsAverageMode = true;
        }
        setupMode(mIsAverageMode);
    }

    @Override
    protected void onOpenSearch() {
        parent().openController(AllianceSearchController.class, new Bundle());
    }

    @Override
    protected void getRankings(final int direction) {
        // doNetwork reads startPosition, endPosition and the mode when the task runs, so
        // getPrevious, getNext and setupMode must set the window before calling this.
        runNetworkTask(new NetworkTask() {
            List<BkServerAllianceRanking> result;

            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                result = session().requestAlliancesRanking(AllianceRankingsController.this.startPosition,
                    AllianceRankingsController.this.endPosition, mIsAverageMode);
            }

            @Override
            public void onPostExecute() {
                // An empty page leaves both lists unchanged, but its size of 0 is still recorded,
                // which stops the next update from scrolling.
                if (result.size() > 0) {
                    if (direction == AllianceRankingsController.this.PREVIOUS) {
                        if (mIsAverageMode) {
                            // PREVIOUS pages are inserted at index 0 so rank order holds; NEXT and
                            // INITIAL_POSITION pages are appended.
                            mAverageAllianceList.addAll(0, result);
                        } else {
                            mAllAllianceList.addAll(0, result);
                        }
                    } else {
                        if (mIsAverageMode) {
                            mAverageAllianceList.addAll(result);
                        } else {
                            mAllAllianceList.addAll(result);
                        }
                    }
                }
                mLastDirection = direction;
                mLastResultSize = result.size();

                // Observers are notified even for an empty page, so the view redraws in both
                // cases.
                session().notifyObservers(Controller.OBSERVER_TYPE.ALLIANCE_RANKINGS);
            }
        });
    }

    @Override
    protected void getPrevious() {
        // Needs at least one loaded row for the current mode, because get(0) throws on an empty
        // list.
        List<BkServerAllianceRanking> alliances;
        Integer rank;
        if (mIsAverageMode) {
            alliances = mAverageAllianceList;
            BkServerAllianceRanking alliance = alliances.get(0);
            rank = alliance.rankAverage;
        } else {
            alliances = mAllAllianceList;
            BkServerAllianceRanking alliance = alliances.get(0);
            rank = alliance.rank;
        }
        // Stores the row count before the fetch. After the prepend, the old first row sits at size
        // minus this value, which scrollToAlliance uses.
        scrollIndex = alliances.size();

        // If the anchor differs, the window is re-anchored just before the first loaded rank.
        // Otherwise it steps back by NUMBER_ITEMS_PER_REQUEST - 1 from the previous end.
        if (referencedPosition != rank - 1) {
            // If started from different position
            referencedPosition = rank;
            endPosition = startPosition = rank - 1;
        } else {
            endPosition -= (NUMBER_ITEMS_PER_REQUEST - 1);
        }
        startPosition = endPosition - (NUMBER_ITEMS_PER_REQUEST - 1);

        // Near the top the window is cut at rank 1, so it may be shorter than a full page.
        if (startPosition < 1) {
            startPosition = 1;
        }
        getRankings(PREVIOUS);
    }

    @Override
    protected void getNext() {

        // Like getPrevious, this needs a non-empty list, here for reading the last row.
        List<BkServerAllianceRanking> alliances;
        Integer rank;
        if (mIsAverageMode) {
            alliances = mAverageAllianceList;
            BkServerAllianceRanking alliance = alliances.get(alliances.size() - 1);
            rank = alliance.rankAverage;
        } else {
            alliances = mAllAllianceList;
            BkServerAllianceRanking alliance = alliances.get(alliances.size() - 1);
            rank = alliance.rank;
        }
        // The old size is the index of the first appended row, which is where the NEXT scroll
        // goes.
        scrollIndex = alliances.size();

        // The last rank can be shared by several tied rows at the end of the list. This finds
        // where that block starts.
        Integer indexOfFirstPlayerWithRank = findFirstAllianceWithRank(rank, alliances);

        // Skips past the tied block. Example: the last rows have ranks 48, 50, 50, 50 and the
        // three 50s fill the last three indexes, so size minus index is 3 and the next start rank
        // is 53.
        Integer referencedRank = rank + (alliances.size() - indexOfFirstPlayerWithRank);
        // intValue is compared because != on two Integer objects compares references, not values.
        if (referencedPosition.intValue() != referencedRank.intValue()) {
            startPosition = referencedPosition = referencedRank;
        } else {
            startPosition += (NUMBER_ITEMS_PER_REQUEST - 1);
        }
        endPosition = startPosition + (NUMBER_ITEMS_PER_REQUEST - 1);
        getRankings(NEXT);
    }

    /**
     * Returns the index of the central alliance, or 0 when the list is empty or the alliance is
     * not in it, so "not found" and "first row" give the same result.
     */
    private int findCentralAlliance(List<BkServerAllianceRanking> alliances) {
        int referencedPositionCalculated = 0;

        if (alliances.size() > 0) {
            for (BkServerAllianceRanking alliance : alliances) {
                if (alliance.id == mCentralAlliance.getId()) {

                    referencedPositionCalculated = alliances.indexOf(alliance);
                    break;
                }
            }
        }
        return referencedPositionCalculated;
    }

    /**
     * Returns the index of the first row whose rank for the current mode equals rank, or 0 if no
     * row matches or the list is empty.
     */
    private int findFirstAllianceWithRank(Integer rank, List<BkServerAllianceRanking> alliances) {
        int allianceIndex = 0;
        if (alliances.size() > 0) {
            for (BkServerAllianceRanking alliance : alliances) {
                if (mIsAverageMode) {
                    if (alliance.rankAverage == rank.intValue()) {
                        allianceIndex = alliances.indexOf(alliance);
                        break;
                    }
                } else {
                    if (alliance.rank == rank.intValue()) {
                        allianceIndex = alliances.indexOf(alliance);
                        break;
                    }
                }
            }
        }
        return allianceIndex;
    }

    private void scrollToAlliance() {

        List<BkServerAllianceRanking> alliances;

        if (mIsAverageMode) {
            alliances = mAverageAllianceList;
        } else {
            alliances = mAllAllianceList;
        }

        // INITIAL_POSITION targets the row just above the central alliance. PREVIOUS keeps the row
        // that was first before the prepend in view. NEXT moves to the first appended row.
        if (mLastDirection == INITIAL_POSITION) {
            scrollListToPositionDirectly(findCentralAlliance(alliances) - 1);
        } else if (mLastDirection == PREVIOUS) {
            scrollListToPositionDirectly(alliances.size() - scrollIndex - 1);
        } else if (mLastDirection == NEXT) {
            scrollListToPositionDirectly(scrollIndex);
        }
    }

    /**
     * Sets the mode (Average/Points).
     *
     * @param average <code>true</code> for average and <code>false</code> for points.
     */
    private void setupMode(boolean average) {
        // Same logic per mode: an empty list for the mode gets a first fetch around the central
        // alliance's rank for that mode; a filled list only resets the window to its first row and
        // redraws.
        if (average) {
            List<BkServerAllianceRanking> aLst = mAverageAllianceList;
            // check if list is empty (else we already have this page)
            if (aLst.isEmpty()) {
                int position;
                if (average) {
                    position = mCentralAlliance.getRankAverage();
                } else {
                    position = mCentralAlliance.getRank();
                }

                // check if rank of central alliance is bigger HALF_NUMBER_ITEMS_PER_REQUEST,
                // else start from 1
                if (position != 0 && position > HALF_NUMBER_ITEMS_PER_REQUEST) {
                    startPosition = position - HALF_NUMBER_ITEMS_PER_REQUEST;
                    endPosition = position + HALF_NUMBER_ITEMS_PER_REQUEST;
                } else {
                    startPosition = 1;
                    endPosition = NUMBER_ITEMS_PER_REQUEST;
                }
                getRankings(INITIAL_POSITION);
            } else {
                // Cached rows are reused without a network request; the window restarts at the
                // first loaded average rank.
                startPosition = aLst.get(0).rankAverage;
                endPosition = startPosition + NUMBER_ITEMS_PER_REQUEST;
                update();
            }
        } else {
            List<BkServerAllianceRanking> aLst = mAllAllianceList;
            // check if list is empty (else we already have this page)
            if (aLst.isEmpty()) {
                int position;
                if (average) {
                    position = mCentralAlliance.getRankAverage();
                } else {
                    position = mCentralAlliance.getRank();
                }

                // check if rank of central alliance is bigger HALF_NUMBER_ITEMS_PER_REQUEST,
                // else start from 1
                if (position != 0 && position > HALF_NUMBER_ITEMS_PER_REQUEST) {
                    startPosition = position - HALF_NUMBER_ITEMS_PER_REQUEST;
                    endPosition = position + HALF_NUMBER_ITEMS_PER_REQUEST;
                } else {
                    startPosition = 1;
                    endPosition = NUMBER_ITEMS_PER_REQUEST;
                }
                getRankings(INITIAL_POSITION);
            } else {
                // Cached rows are reused without a network request; the window restarts at the
                // first loaded points rank.
                startPosition = aLst.get(0).rank;
                endPosition = startPosition + NUMBER_ITEMS_PER_REQUEST;
                update();
            }
        }
    }
}

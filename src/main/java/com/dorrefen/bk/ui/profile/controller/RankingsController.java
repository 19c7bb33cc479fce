/*
 * Base for paged ranking lists. It holds the requested rank window, the reference rank used when
 * paging, the page size and the direction codes. It also sets up the title, a search button and a
 * points/average switch. Subclasses supply searching, fetching, paging and item clicks.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.view.View;
import android.widget.RadioButton;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.datasource.SectionItem;

public abstract class RankingsController extends ListViewController {

    protected Integer startPosition;
    protected Integer endPosition;

    /**
     * Starts at 0 until a subclass's paging first records a reference rank.
     */
    protected Integer referencedPosition = 0;

    protected Integer HALF_NUMBER_ITEMS_PER_REQUEST = 50;
    /**
     * 50 * 2 + 1 = 101 rows, so a centred window has 50 ranks on each side of the central rank.
     */
    protected Integer NUMBER_ITEMS_PER_REQUEST = (HALF_NUMBER_ITEMS_PER_REQUEST * 2) + 1;

    /**
     * Direction codes passed to getRankings and kept by subclasses to decide where to scroll after
     * a load.
     */
    protected int INITIAL_POSITION = 0, NEXT = 1, PREVIOUS = 2;

    protected RadioButton mBtnPoints;
    protected RadioButton mBtnAverage;

    /**
     * Set by subclasses to the list size before a page loads, then used to compute the scroll
     * target.
     */
    protected int scrollIndex = 0;

    /**
     * Set by subclasses when a fetch runs out of memory and cleared when a later fetch returns
     * rows.
     */
    protected boolean isOutOfMemory = false;

    @Override
    public void onCreate() {
        super.onCreate();
        super.addNotificationType(Controller.OBSERVER_TYPE.NONE);

        this.setTitle(R.string.ranking);
        this.setRightButton(android.R.drawable.ic_menu_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenSearch();
            }
        });
    }

    @Override
    public void onViewCreated() {
        mSwitchView.setVisibility(View.VISIBLE);
        mBtnPoints = mSwitchView.addButton(activity(), context().getString(R.string.points));
        mBtnAverage = mSwitchView.addButton(activity(), context().getString(R.string.average_points));
        // Points is selected initially.
        mSwitchView.checkWithoutUpdate(mBtnPoints.getId());

        super.onViewCreated();
    }

    @Override
    public void scrollListToPosition(final int position) {
        // setSelection runs 100 ms later through a post on the list view rather than immediately.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        }, 100);
    }

    protected abstract void onOpenSearch();

    protected abstract void getRankings(final int direction);

    protected abstract void getPrevious();

    protected abstract void getNext();

    public abstract void onRankingItemClicked(SectionItem pListItem);
}

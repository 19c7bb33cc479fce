/*
 * Builds the item list for an alliance's habitat reservation settings screen. It shows two
 * sliders, for reservations per player and for the reservation period, followed by the alliance
 * sharing entries in up to three groups: own pending requests, incoming pending requests and
 * accepted shares. A last cell carries the set of partner alliances. Both slider values live in
 * this object and start at -1; the first build fills them from the private alliance's settings, so
 * later rebuilds keep what the user set until resetHabitatMaxPerPlayerAndPeriod sets them back to
 * -1.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HabitatReservationSettingsDataSource extends DefaultDataSource {

    /**
     * -1 means not yet loaded; generateSectionItemList replaces it with the alliance setting on
     * its next run.
     */
    private int mHabitatReservationMaxPerPlayer = -1;
    private int mHabitatReservationPeriod = -1;


    /**
     * Hands the slider item read and write access to mHabitatReservationMaxPerPlayer, so the
     * getter below returns whatever the slider last stored.
     */
    private final IPersistentValue<Integer> mPersistentReservationAmount = new IPersistentValue<Integer>() {
        @Override
        public Integer getValue() {
            return mHabitatReservationMaxPerPlayer;
        }

        @Override
        public void setValue(Integer value) {
            mHabitatReservationMaxPerPlayer = value;

        }
    };

    private final IPersistentValue<Integer> mPersistentPeriod = new IPersistentValue<Integer>() {
        @Override
        public Integer getValue() {
            return mHabitatReservationPeriod;
        }

        @Override
        public void setValue(Integer value) {
            mHabitatReservationPeriod = value;
        }
    };

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<>();
        mItemList.add(SectionItem.createSeparatorItem());
        mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.reservations_per_player)));
        // Loads from the alliance only while the value is still -1, so a value the slider changed
        // survives a rebuild of the list.
        if (mHabitatReservationMaxPerPlayer == -1) {
            mHabitatReservationMaxPerPlayer = context.session.player.getPrivateAlliance().getSettingNumberOfPlayerHabitatReservation();
        }
        // The last argument tells the two slider rows apart: 0 for the per-player amount here and
        // 1 for the period.
        mItemList.add(new SectionItem(BkSlider.class, mPersistentReservationAmount, 0));
        mItemList.add(SectionItem.createCategoryHeaderItem(context.getString(R.string.reservation_period)));
        if (mHabitatReservationPeriod == -1) {
            mHabitatReservationPeriod = context.session.player.getPrivateAlliance().getSettingDurationOfPlayerHabitatReservation();
        }
        mItemList.add(new SectionItem(BkSlider.class, mPersistentPeriod, 1));
        //Add Alliance Sharing map
        int myAllianceId = context.session.player.getAlliance().getId();
        // Gets the other side of each sharing entry that has a branch below: the destination for
        // own requests and the source for all others, pending or accepted; the set keeps each id
        // once.
        Set<Integer> excludedAlliances = new HashSet<Integer>();
        List<AllianceSharing> allianceSharingList = context.session.player.getPrivateAlliance().getAllianceSharingArray();
        boolean allianceFound = false;
        /**requests from me*/
        int headerPosition = mItemList.size();
        for (AllianceSharing allianceSharing : allianceSharingList) {
            if (allianceSharing.getSourceAlliance().getId() == myAllianceId) {
                if (!allianceSharing.isAccepted()) {
                    mItemList.add(new SectionItem(SectionCellView.class, allianceSharing, true, true, false, 3));
                    allianceFound = true;
                }
                excludedAlliances.add(allianceSharing.getDestinationAlliance().getId());
            }
        }
        if (allianceFound) {
            mItemList.add(headerPosition, SectionItem.createCategoryHeaderItem(context.getString(R.string.own_requests)));
        }
        allianceFound = false;
        /**requests to me*/
        headerPosition = mItemList.size();
        for (AllianceSharing allianceSharing : allianceSharingList) {
            // Any entry whose source is not the own alliance is treated as a request to this
            // alliance.
            if (allianceSharing.getSourceAlliance().getId() != myAllianceId) {
                if (!allianceSharing.isAccepted()) {
                    mItemList.add(new SectionItem(SectionCellView.class, allianceSharing, true, true, false, 4));
                    allianceFound = true;
                }
                excludedAlliances.add(allianceSharing.getSourceAlliance().getId());
            }
        }
        if (allianceFound) {
            mItemList.add(headerPosition, SectionItem.createCategoryHeaderItem(context.getString(R.string.requests)));
        }
        allianceFound = false;
        /**shared alliances*/
        headerPosition = mItemList.size();
        // Accepted entries are listed here whichever side sent them. The two loops above skip
        // accepted entries, so each entry appears in at most one group.
        for (AllianceSharing allianceSharing : allianceSharingList) {
            if (allianceSharing.isAccepted()) {
                mItemList.add(new SectionItem(SectionCellView.class, allianceSharing, 5));
                allianceFound = true;
            }
        }
        if (allianceFound) {
            mItemList.add(headerPosition, SectionItem.createCategoryHeaderItem(context.getString(R.string.active_alliances)));
        }
        mItemList.add(SectionItem.createSeparatorItem());
        // Subtype 2 marks the cell that receives the set of partner alliances gathered above.
        mItemList.add(new SectionItem(SectionCellView.class, excludedAlliances, 2));
        return this;
    }

    public int getHabitatReservationMaxPerPlayer() {
        return mHabitatReservationMaxPerPlayer;
    }

    public int getHabitatReservationPeriod() {
        return mHabitatReservationPeriod;
    }

    /**
     * Putting both values back to -1 makes the next generateSectionItemList reload them from the
     * alliance.
     */
    public void resetHabitatMaxPerPlayerAndPeriod() {
        mHabitatReservationPeriod = mHabitatReservationMaxPerPlayer = -1;
    }
}

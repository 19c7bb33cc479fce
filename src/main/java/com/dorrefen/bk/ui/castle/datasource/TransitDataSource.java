/*
 * Builds the rows that list a habitat's transits. When the more-transits button is enabled and the
 * session reports transits not yet delivered, a single button row replaces the list. Otherwise the
 * transits are sorted and listed, with an optional summary of silver carried by attacks from own
 * habitats above them and a speed-up-all cell below. A title header goes first whenever real rows
 * exist, and an empty list gets a no-transits footer.
 */
package com.dorrefen.bk.ui.castle.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class TransitDataSource extends DefaultDataSource {

    private PublicHabitat mHabitat;
    private String mTitle;

    private Transits mTransits;

    private boolean mIsMoreTransitsButtonVisible = false;
    private boolean mIsFromUnitOverview = false;

    /** Flag to indicate whether to show the silver cell. */
    private boolean mIsSilverCellVisible;

    public void setMoreTransitsButtonVisible (boolean isMoreTransitsButtonVisible) {
        this.mIsMoreTransitsButtonVisible = isMoreTransitsButtonVisible;
    }

    public void setFromUnitOverview (boolean pIsFromUnitOverview) {
        this.mIsFromUnitOverview = pIsFromUnitOverview;
    }
    public void setSilverCellVisible(boolean isVisible) {
        mIsSilverCellVisible = isVisible;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
        this.mItemList = new ArrayList<>();

        boolean moreTransitButtonIsShown = false;
        if (mIsMoreTransitsButtonVisible && pContext.session.isEntityNotDelivered("Transit")) {
            // The button cell carries the habitat and whether the screen was opened from the unit
            // overview.
            Pair<PublicHabitat, Boolean> pair = new Pair<>(mHabitat, mIsFromUnitOverview);
            mItemList.add(new SectionItem(SectionCellView.class, pair, 1));
            mItemList.add(SectionItem.createSeparatorItem());
            moreTransitButtonIsShown = true;
        }
        else {
            mTransits.sort();
            // Always 0 here, since the list was just created; it marks where the silver summary is
            // inserted later, ahead of every transit row.
            int indexToAddSpicyCell = mItemList.size();
            // -1 means no qualifying transit was seen; the first attacking transit from an own
            // habitat lifts it to 0 before adding.
            int silverCount = -1;
            for (Transit aTransit : mTransits) {
                if (!mIsFromUnitOverview &&  mIsSilverCellVisible &&
                        aTransit.getType() == Transit.ATTACKER && aTransit.getSource().isOwnHabitat(pContext)) {

                    if (silverCount < 0) { silverCount = 0; }

                    // Sum up the silver carried by these transits from own habitats
                    Integer carryingSilver = aTransit.getResources().get(6);
                    if (carryingSilver != null) {
                        silverCount += carryingSilver;
                    }
                }
                mItemList.add(new SectionItem(SectionCellView.class, aTransit, 0));
            }
            // Skipped when the sum is 0 as well as when it stayed -1, so two own attacks carrying
            // 0 silver show no cell.
            if (silverCount > 0) {
                GameResource silverResource = pContext.session.model.resources.findById(6);
                mItemList.add(indexToAddSpicyCell, new SectionItem(SectionCellView.class, new Pair<>(
                        silverResource, silverCount), false, 3));
            }
        }

        int speedupAllTransits = mTransits.calculateSpeedupGoldAmount(pContext);
        // Shown only with the transit list, and only when speeding up costs some gold and more
        // than one transit can be sped up.
        if (!moreTransitButtonIsShown && speedupAllTransits > 0 && mTransits.getSpeedupTransitAmount(pContext) > 1) {
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class,  speedupAllTransits, 2));
        }

        if(mItemList.isEmpty()) {
            // If the button was requested but not shown, for example because nothing is
            // undelivered and there are no transits, no footer is added either.
            if (!mIsMoreTransitsButtonVisible) {
                mItemList.add(SectionItem.createCategoryFooterItem(pContext.getString(R.string.no_transits)));
            }
        }
        else if (!moreTransitButtonIsShown) {
            //Only add a header if it's not the case that the more transits button is shown only (in that case, there's no "transits")
            mItemList.add(0, SectionItem.createCategoryHeaderItem(mTitle));
        }

        return this;
    }

    public void setHabitat(PublicHabitat pHabitat) {
        this.mHabitat = pHabitat;
    }

    public void setTitle(String pTitle) {
        this.mTitle = pTitle;
    }

    public void setTransits(Transits pTransits) {
        this.mTransits = pTransits;
    }

}

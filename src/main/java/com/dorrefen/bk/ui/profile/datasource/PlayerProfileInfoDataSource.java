/*
 * Builds the information rows of a player profile in a fixed order: game data (2), alliance data
 * (3), alliance description (4), tribe (5) and player description (6). Every row carries the
 * player as its data. Without a player set, a single separator is the only row.
 */
package com.dorrefen.bk.ui.profile.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class PlayerProfileInfoDataSource extends DefaultDataSource {
    private PublicPlayer mPlayer;

    public PlayerProfileInfoDataSource() {
    }

    public void setPlayer(PublicPlayer pPlayer) {
        this.mPlayer = pPlayer;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();

        // Kind 4 appears only when hasAlliance is true, and that same value is passed as the
        // boolean of the kind 3 row.
        if (mPlayer == null) {
            mItemList.add(SectionItem.createSeparatorItem());
        } else {
            // add game information.
            mItemList.add(new SectionItem(SectionCellView.class, mPlayer, 2));

            // add alliance information
            mItemList.add(new SectionItem(SectionCellView.class, mPlayer, mPlayer.hasAlliance(), 3));

            // add alliance description
            if (mPlayer.hasAlliance())
                mItemList.add(new SectionItem(SectionCellView.class, mPlayer, 4));

            // tribe
            mItemList.add(new SectionItem(SectionCellView.class, mPlayer, 5));

            // player description
            mItemList.add(new SectionItem(SectionCellView.class, mPlayer, false, 6));

        }

        return this;
    }
}

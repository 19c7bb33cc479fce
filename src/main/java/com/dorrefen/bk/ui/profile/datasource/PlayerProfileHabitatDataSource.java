/*
 * Lists a player's habitats as kind 0 rows, or a single separator when the player has none. The
 * player must be set through setPlayer before generation.
 */
package com.dorrefen.bk.ui.profile.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.habitat.PublicHabitats;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class PlayerProfileHabitatDataSource extends DefaultDataSource {
    private PublicPlayer mPlayer;

    public PlayerProfileHabitatDataSource() {
        super();
    }

    public void setPlayer(PublicPlayer pPlayer) {
        this.mPlayer = pPlayer;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();

        // The separator keeps the section from being left with no rows.
        if (mPlayer.getHabitats().isEmpty()) {
            mItemList.add(SectionItem.createSeparatorItem());
        } else {
            PublicHabitats habitats = mPlayer.getHabitats();
            // Rows follow the order of getSortedListOfIds, and each habitat is fetched by its id.
            int[] habitatIds = habitats.getSortedListOfIds();
            for (int habitatId : habitatIds) {
                mItemList.add(new SectionItem(SectionCellView.class, habitats.get(habitatId),
                        0));
            }
        }

        return this;
    }
}

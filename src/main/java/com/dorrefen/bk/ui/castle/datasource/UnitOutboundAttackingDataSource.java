/*
 * Extends the stationed-troops rows for troops sent out to attack another habitat. It runs the
 * parent's build first and then, only if troops exist, inserts a conquest-point cell and appends a
 * next-battle footer for the destination habitat. setDestinationHabitat and the parent's setters
 * must be called before generation.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

public class UnitOutboundAttackingDataSource extends UnitStationedDataSource {

    private PublicHabitat mDestinationHabitat;

    @Override
    public ISectionDataSource generateSectionItemList(BkContext pContext,
                                                      Controller pController) {
        super.generateSectionItemList(pContext, pController);

        // The parent adds rows only for a non-empty troop map, so its header is at index 0 here.
        if (!this.mTroopMap.isEmpty()) {
            // add post conquest points
            Session aSession = pContext.session;

            if (aSession.player.getConquestPointDictionary().containsKey(mDestinationHabitat.getId())) {
                int silverCnt = aSession.player.getConquestPointDictionary().get(mDestinationHabitat.getId());
                // Index 1 puts the cell directly below the parent's header, ahead of the unit
                // rows; a stored value of 0 or less adds nothing.
                if (silverCnt > 0)
                    this.mItemList
                    .add(1,
                            new SectionItem(SectionCellView.class, silverCnt,
                                    1));
            }

            // Add next battle info
            if (mDestinationHabitat.getNextBattleDate() != null)
                this.mItemList
                .add(SectionItem.createCategoryFooterItem(pContext
                        .getString(R.string.next_battle_x,
                                DateTimeUtils.getFormattedDateAndTime(
                                        pContext,
                                        mDestinationHabitat
                                        .getNextBattleDate()))));
        }
        return this;
    }

    public void setDestinationHabitat(PublicHabitat mDestinationHabitat) {
        this.mDestinationHabitat = mDestinationHabitat;
    }

}

/*
 * Maps ranking section events onto a RankingsController. Subtype 0 loads the previous page, 1 the
 * next page and 2 passes the item to onRankingItemClicked. Any other subtype returns false.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;

public class RankingSectionListener extends DefaultSectionListener {

    /**
     * Kept as a RankingsController so the paging and item-click methods can be called.
     */
    private final RankingsController mController;

    public RankingSectionListener(RankingsController pController) {
        super(pController);
        mController = pController;
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean isCallHandled = false;
        switch (pEvent.getItem().getSubType()) {
            case 0:
                mController.getPrevious();
                isCallHandled = true;
                break;
            case 1:
                mController.getNext();
                isCallHandled = true;
                break;
            case 2:
                mController.onRankingItemClicked(pEvent.getItem());
                isCallHandled = true;
                break;
            default:
                break;
        }
        return isCallHandled;
    }
}

package com.dorrefen.bk.ui.common.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.model.server.BkServerPlayerRanking;
import com.dorrefen.bk.ui.alliance.controller.AllianceProfileController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.view.SectionCellView;

/**
 * Common event listener to be used when searching and selecting an ally or a player to show
 * their profile.
 * 
 */
public class CommonSearchEventListener extends DefaultSectionListener {

    /**
     * Constructor. Instantiate a new event listener instance with the controller given as
     * argument.
     * 
     * @param pController
     *            the controller hosting the section items and converting the clicks to actions.
     */
    public CommonSearchEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean clicked = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView scv = (SectionCellView) pEvent.getView();
            if (scv.isItemViewClicked(pEvent)) {
                Bundle args = new Bundle();

                switch (pEvent.getItem().getSubType()) {
                case 1: {
                    BkServerPlayerRanking playerRanking = (BkServerPlayerRanking) pEvent.getItem().getObject();
                    PlayerProfileController.onShowPlayerProfile(controller, playerRanking.id);
                    clicked = true;
                    break;
                }
                case 0: {
                    BkServerAllianceRanking allianceRanking = (BkServerAllianceRanking) pEvent.getItem().getObject();
                    AllianceProfileController.onShowAllianceProfile(controller, allianceRanking.id);
                    clicked = true;
                    break;
                }
                }
            }
        }
        return clicked;
    }
}

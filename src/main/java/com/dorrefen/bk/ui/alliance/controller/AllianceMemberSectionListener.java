/*
 * Handles taps on member-list cells. Subtype 1 opens AllianceMemberSelectionController as a modal
 * in mass-mail mode with the data source's members. Subtype 2 opens the tapped PublicPlayer's
 * profile. Only these two subtypes return true.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.alliance.datasource.AllianceMemberDataSource;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.view.SectionCellView;

public class AllianceMemberSectionListener extends DefaultSectionListener {

    /**
     * Shared with AllianceMemberController, which sets its members in the current sort order
     * before the section is built.
     */
    private AllianceMemberDataSource mDataSource;

    public AllianceMemberSectionListener(AllianceMemberController pController, AllianceMemberDataSource pDataSource) {
        super(pController);
        this.mDataSource = pDataSource;
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean clicked = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            if (view.isItemViewClicked(pEvent)) {
                switch (pEvent.getItem().getSubType()) {
                    case 1:
                        onSendMassMail(mDataSource.getMembers());
                        clicked = true;
                        break;
                    case 2:
                        PlayerProfileController.onShowPlayerProfile(controller,
                                ((PublicPlayer) pEvent.getItem().getObject()).getId());
                        clicked = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return clicked;
    }

    /**
     * Writes action mode 1 and the player list under the selection controller's keys, then shows
     * that controller modally. AllianceMemberSelectionController iterates the list in
     * onViewCreated, so it must not be null.
     */
    public void onSendMassMail(Players mSortedPlayer) {
        Bundle arguments = new Bundle();
        // action mode 1: send mass message
        arguments.putSerializable(AllianceMemberSelectionController.KEY_ACTION_MODE, 1);
        arguments.putSerializable(AllianceMemberSelectionController.KEY_SORTED_PLAYERS, mSortedPlayer);
        controller.showModalController(AllianceMemberSelectionController.class, arguments);
    }
}

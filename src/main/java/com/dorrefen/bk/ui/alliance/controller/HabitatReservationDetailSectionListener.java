package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.util.HabitatReservationUtils;

public class HabitatReservationDetailSectionListener extends DefaultSectionListener {

    private final HabitatReservationDetailController mController;

    public HabitatReservationDetailSectionListener(HabitatReservationDetailController pController) {
        super(pController);

        this.mController = pController;
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean clicked = false;

        switch (pEvent.getItem().getSubType()) {
            case 1: {
                PlayerProfileController.onShowPlayerProfile(
                        this.mController,
                        ((PublicPlayer) pEvent.getItem().getObject()).getId());
                clicked = true;
                break;
            }
            case 4: {
                HabitatReservationUtils.onAcceptReservation(
                        this.mController.activity(),
                        ((HabitatReservation) pEvent.getItem().getObject()).getId());
                clicked = true;
                break;
            }
            case 5: {
                this.mController.onDeclineRequest();
                clicked = true;
                break;
            }
            case 6: {
                this.mController.onDeleteReservation();
                clicked = true;
                break;
            }
        }

        return clicked;
    }


}

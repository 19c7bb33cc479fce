/*
 * Handles events on reservation list rows for HabitatReservationController. For sub type 1 rows it
 * checks which part of the cell was hit, in this order: the right action accepts the reservation,
 * the right checkbox refreshes the delete-selection count, a long click deletes the reservation if
 * the player may modify it, and a plain click opens its details.
 */
package com.dorrefen.bk.ui.map.controller;

import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.HabitatReservationUtils;

public class HabitatReservationEventListener extends DefaultSectionListener {

    /**
     * Typed as HabitatReservationController so the reservation-specific methods can be called on
     * it.
     */
    private final HabitatReservationController mController;

    public HabitatReservationEventListener(HabitatReservationController pController) {
        super(pController);
        mController = pController;
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean eventHandled = false;
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            // Only sub type 1 is handled; events on all other rows return false.
            switch (pEvent.getItem().getSubType()) {
                case 1:
                    if (view.isRightActionClicked(pEvent)) {
                        HabitatReservationUtils.onAcceptReservation(controller.activity(), ((HabitatReservation) pEvent.getItem().getObject()).getId());
                        eventHandled = true;
                    } else if (view.isRightCheckBoxClicked(pEvent)) {
                        mController.updateMultiDeletion();
                        eventHandled = true;
                    } else if (view.isItemViewLongClicked(pEvent)) {
                        HabitatReservation reservation = (HabitatReservation) pEvent.getItem().getObject();
                        // Without modify rights the long click stays unhandled and false is
                        // returned.
                        if (context.session.player.canModifyReservations(reservation)) {
                            mController.onDeleteReservation(reservation);
                            eventHandled = true;
                        }
                    } else if (view.isItemViewClicked(pEvent)) {
                        mController.onOpenReservationDetails((HabitatReservation) pEvent.getItem().getObject());
                        eventHandled = true;
                    }
                    break;
            }
        }
        return eventHandled;
    }
}

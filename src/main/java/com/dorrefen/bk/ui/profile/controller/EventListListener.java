/*
 * Handles clicks in the event list: a button click on a subtype-1 SectionCellView item passes the
 * item's event to the event tracking manager's displayEvent along with the controller, and reports
 * the click as consumed. Every other item type, subtype or click position returns false.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.section.EventListSection;
import com.dorrefen.bk.ui.view.SectionCellView;

/**
 * Default Listener for the EventListSection This Listener consumes the {@link SectionEvent}.
 *
 */
public class EventListListener extends DefaultSectionListener {

    public EventListListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean isEventConsumed = false;

        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView sectionCellView = (SectionCellView) pEvent.getView();
            // Only subtype 1 is handled; other subtypes fall through and stay unconsumed.
            switch (pEvent.getItem().getSubType()) {

            case 1:
                // Click on Button
                if (sectionCellView.isItemViewClicked(pEvent)) {
                    EventListSection.EventContainer container = (EventListSection.EventContainer) pEvent.getItem().getObject();
                    context.session.eventTrackingManager.displayEvent(container.event, controller);
                    isEventConsumed = true;
                }
                break;
            }
        }

        return isEventConsumed;
    }
}

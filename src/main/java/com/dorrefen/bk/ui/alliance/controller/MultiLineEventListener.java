/*
 * Handles section events for the multi line editor. A multi text change in a SectionCellView item
 * of sub type 0 or 3 makes the controller update its SectionSeparatorViewSection rows and marks
 * the event handled. Every other event returns false.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.SectionSeparatorViewSection;

public class MultiLineEventListener extends DefaultSectionListener {

    /**
     * Handle all events for this controller
     * 
     * @param pController
     */
    public MultiLineEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean aHandled = false;

        // The view is cast only after the item is confirmed to be a SectionCellView.
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView cell = (SectionCellView) pEvent.getView();
            // Sub types 0 and 3 hold a multi line text
            switch (pEvent.getItem().getSubType()) {
            // Cases 0 and 3 run the same code; any other sub type leaves aHandled false.
            case 0:
                if (cell.isMultiTextChange(pEvent)) {
                    controller.updateRowsByType(SectionSeparatorViewSection.class, -1);
                    aHandled = true;
                }
                break;
            case 3:
                if (cell.isMultiTextChange(pEvent)) {
                    controller.updateRowsByType(SectionSeparatorViewSection.class, -1);
                    aHandled = true;
                }
                break;
            default:
                break;
            }
        }
        // Returns true only when a multi text change was seen in sub type 0 or 3.
        return aHandled;
    }
}

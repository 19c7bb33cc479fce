/*
 * Handles taps in the message overview list: tapping a row opens it through DiscussionController,
 * choosing loadMessage() for a Discussion and loadSystemMessage() for a SystemMessage, and ticking
 * the row's right checkbox makes the controller refresh its edit mode.
 */
package com.dorrefen.bk.ui.messages.controller;

import com.dorrefen.bk.model.AbstractMessage;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.SystemMessage;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class DiscussionEventListener extends DefaultSectionListener {
    private DiscussionController mController;

    public DiscussionEventListener(DiscussionController pController) {
        super(pController);
        mController = pController;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean isEventHandled = false;

        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            AbstractMessage message = (AbstractMessage) pEvent.getItem().getObject();

            // The item click is checked before the checkbox, so a tap counts as one or the other;
            // a message of any other type leaves the event unhandled.
            if (view.isItemViewClicked(pEvent)) {
                if (message instanceof Discussion) {
                    mController.loadMessage(message);
                    isEventHandled = true;
                } else if (message instanceof SystemMessage) {
                    mController.loadSystemMessage(message);
                    isEventHandled = true;
                }
            } else if (view.isRightCheckBoxClicked(pEvent)) {
                mController.updateEditMode();
                isEventHandled = true;
            }

        }

        // True only when one of the three controller calls above was made.
        return isEventHandled;
    }
}

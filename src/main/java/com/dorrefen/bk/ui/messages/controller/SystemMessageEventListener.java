/*
 * Copies a system message's text to the clipboard when its text cell (subtype 0) is long-pressed;
 * short taps and other cells are left unhandled.
 */
package com.dorrefen.bk.ui.messages.controller;

import com.dorrefen.bk.model.SystemMessage;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.util.ActivityUtils;

public class SystemMessageEventListener extends DefaultSectionListener {

    public SystemMessageEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean isEventHandled = false;
        
        if (pEvent.getItem().isOfType(FreeTextSectionCellView.class) && pEvent.isLongClick()) {
            // Only subtype 0 is handled; any other subtype of a long-pressed text cell returns
            // false.
            switch (pEvent.getItem().getSubType()) {
            case 0: // the message text
                SystemMessage msg = (SystemMessage) pEvent.getItem().getObject();
                // Copies the content field as it is, which SystemMessageController.update() treats
                // as not yet loaded while it is null.
                ActivityUtils.copyTextToClipboard(context, msg.content);
                isEventHandled = true;
                break;
            }
        }
        
        return isEventHandled;
    }
}

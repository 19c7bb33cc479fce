/*
 * Turns taps in the discussion entry list into actions: a long press on an entry cell copies its
 * text to the clipboard, a tap on its header opens the author's profile, and the plain cells with
 * subtype 0 and 1 open the reply editor or fetch more entries through
 * DiscussionEntryController.loadNextMessageEntries(). The fields context and controller used here
 * are not declared in this class, so they come from DefaultSectionListener.
 */
package com.dorrefen.bk.ui.messages.controller;

import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.ui.alliance.controller.MultiLineController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.ActivityUtils;

public class DiscussionEntryEventListener extends DefaultSectionListener {

    /**
     * Kept as DiscussionEntryController so that loadNextMessageEntries() can be called on it for
     * the load-more cell.
     */
    private DiscussionEntryController mController;

    public DiscussionEntryEventListener(DiscussionEntryController pController) {
        super(pController);
        mController = pController;
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        if (pEvent.getItem().isOfType(FreeTextSectionCellView.class)) {
            DiscussionEntry entry = (DiscussionEntry) pEvent.getItem().getObject();

            if (pEvent.isLongClick()) {
                ActivityUtils.copyTextToClipboard(context, entry.getContent());

            } else {
                FreeTextSectionCellView view = (FreeTextSectionCellView) pEvent.getView();
                // A short tap elsewhere on the entry does nothing; only the header area leads to
                // the author's profile.
                if (view.isHeaderClicked(pEvent)) {
                    PlayerProfileController.onShowPlayerProfile(controller, entry.getPlayer().getId());
                }
            }
            
        } else if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) pEvent.getView();
            
            switch (pEvent.getItem().getSubType()) {
            case 0: // answer the discussion
                if (view.isItemViewClicked(pEvent)) {
                	Discussion discussion = (Discussion) pEvent.getItem().getObject();
                	MultiLineController.openAnswereDiscussion(controller, discussion);
                }
                break;
            case 1: // load more entries
                if (view.isItemViewClicked(pEvent)) {
                    mController.loadNextMessageEntries();
                }
                break;
            }
        }

        // Every branch falls through to false, so this listener never reports an event as handled.
        return false;
    }
}

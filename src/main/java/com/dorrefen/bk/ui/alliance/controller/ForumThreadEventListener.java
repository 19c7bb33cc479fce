/*
 * Turns taps in a forum thread view into actions for ForumThreadController. Entry rows
 * (FreeTextSectionCellView) copy the entry text to the clipboard on a long click. A tap on an
 * entry's checkbox refreshes the edit menu, and a tap on its header opens the author's profile.
 * Thread rows (SectionCellView) are told apart by sub-type: 0 opens a reply editor when the row
 * body is tapped, and 1 reloads the entries. The method returns true only for events it handled.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.alliance.ForumThreadEntry;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.ActivityUtils;

public class ForumThreadEventListener extends DefaultSectionListener {
	private ForumThreadController mController;

	public ForumThreadEventListener(ForumThreadController pController) {
		super(pController);
		mController = pController;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean consumed = false;
		if (pEvent.getItem().isOfType(FreeTextSectionCellView.class)) {
			final ForumThreadEntry entry = (ForumThreadEntry) pEvent.getItem().getObject();

			// A long click is checked first, so it copies text even when it lands on the checkbox
			// or header.
			if (pEvent.isLongClick()) {
				ActivityUtils.copyTextToClipboard(this.context, entry.getContent());
				consumed = true;
			}
			else {
				final FreeTextSectionCellView view = (FreeTextSectionCellView) pEvent.getView();
				if (view.isCheckBoxClicked(pEvent)) {
					// Redraws the edit menu so the delete label shows the new selection size.
					this.mController.updateEditMode();
					consumed = true;
				}
				else if (view.isHeaderClicked(pEvent)) {
					PlayerProfileController.onShowPlayerProfile(this.controller, entry.getAuthor().getId());
					consumed = true;
				}
			}
		}
		else if (pEvent.getItem().isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pEvent.getView();
			final ForumThread thread = (ForumThread) pEvent.getItem().getObject();

			// Sub-type 0 is the reply row and 1 the reload row. Only sub-type 0 checks where the
			// row was tapped; sub-type 1 reloads on any tap.
			switch (pEvent.getItem().getSubType()) {
			case 0:
				// reply to the thread
				if (view.isItemViewClicked(pEvent)) {
					MultiLineController.openReplyOnForumThread(this.controller, thread);
					consumed = true;
				}
				break;
			case 1:
				// reload the thread entries
				this.mController.requestForumEntries();
				consumed = true;
				break;
			default:
				break;
			}
		}

		return consumed;
	}
}

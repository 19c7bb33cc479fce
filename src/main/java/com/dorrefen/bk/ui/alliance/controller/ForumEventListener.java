/*
 * Turns taps on forum thread rows into actions for ForumController. A tap on the row body opens
 * the thread in ForumThreadController, with the thread id passed as an argument. A tap on the
 * row's right checkbox asks the controller to redraw its edit menu, so the delete count matches
 * the current selection. Events for other item types are ignored, and the method returns false in
 * every case.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class ForumEventListener extends DefaultSectionListener {
	private ForumController mController;

	public ForumEventListener(ForumController pController) {
		super(pController);
		this.mController = pController;
	}

	/**
	 * @see com.dorrefen.bk.ui.common.controller.DefaultSectionListener#onActionPerformed(com.dorrefen.bk.ui.common.section.SectionEvent)
	 */
	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean consumed = false;
		// Only SectionCellView items carry a ForumThread object, so the casts below depend on this
		// type check.
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pEvent.getView();
			final ForumThread thread = (ForumThread) pEvent.getItem().getObject();
			if (view.isItemViewClicked(pEvent)) {
				onShowThread(thread);
			}
			else if (view.isRightCheckBoxClicked(pEvent)) {
				this.mController.updateEditMenu();
			}
		}
		return consumed;
	}

	public void onShowThread(final ForumThread pForumThread) {
		final Bundle arguments = new Bundle();
		// The id is stored under the key that ForumThreadController.onCreate reads back to pick
		// the thread it shows.
		arguments.putString(ForumThreadController.KEY_THREAD_ID, pForumThread.getId());
		this.controller.parent().openController(ForumThreadController.class, arguments);
	}
}

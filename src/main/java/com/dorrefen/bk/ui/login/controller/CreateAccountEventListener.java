/*
 * Routes list events for the nickname screen: text edits in the nick cell are written into its
 * IPersistentValue, and submitting that cell calls the controller's onCreateNick.
 */
package com.dorrefen.bk.ui.login.controller;

import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.datasource.IPersistentValue;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class CreateAccountEventListener extends DefaultSectionListener {
	private CreateAccountController mController;

	public CreateAccountEventListener(CreateAccountController pController) {
		super(pController);
		mController = pController;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		// This is never set to true, so every event, handled or not, is reported as not consumed.
		boolean isEventConsumed = false;
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
				// nick input cell
				case 0:{
					IPersistentValue nick = (IPersistentValue) pEvent.getItem().getObject();
					// The value is stored on every text change rather than only at submit.
					if(view.isMultiTextChange(pEvent)){
						nick.setValue(view.getMultiLineTextEditValue());
					}else if(view.isOnSubmitMultiTextEdit(pEvent)){
						mController.onCreateNick();
					}
					break;
				}
				
				default:
					break;
			}
		}
		return isEventConsumed;
	}

}

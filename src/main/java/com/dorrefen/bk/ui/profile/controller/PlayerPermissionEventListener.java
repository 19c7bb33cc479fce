/*
 * Receives taps on permission cells. For sub-type 0 it checks whether the item view was clicked
 * but takes no action, and it returns false in every path.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class PlayerPermissionEventListener extends DefaultSectionListener {
	public PlayerPermissionEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			// aView is used only for the click check below.
			SectionCellView aView = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
			case 0:
				if (aView.isItemViewClicked(pEvent)) {
				}
				break;
			}
		}
		return false;
	}
}

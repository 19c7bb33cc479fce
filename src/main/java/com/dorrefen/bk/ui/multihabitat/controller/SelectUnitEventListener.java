/*
 * Handles clicks in the unit list by reading the unit id from the clicked cell and acting on the
 * controller's action. With NO_ACTION it opens recruitment when the resource id is 0, or exchange
 * otherwise. The habitat-sorting action saves the unit as the sort key, notifies PLAYER observers
 * and closes the list.
 */
package com.dorrefen.bk.ui.multihabitat.controller;

import android.os.Bundle;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.castle.controller.HabitatSelectionController;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class SelectUnitEventListener extends DefaultSectionListener {

	private SelectUnitController mController;
	
	public SelectUnitEventListener(SelectUnitController pController) {
		super(pController);
		mController = pController;
	}
	
	public boolean onActionPerformed(SectionEvent mEvent) {
		// Clicks on other item types, or outside the item view, are ignored.
		if (mEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) mEvent.getView();
			if (view.isItemViewClicked(mEvent)) {
				// The cell's object must be an Integer unit id, or this cast fails.
				int unitId = (Integer) mEvent.getItem().getObject();
				Bundle args = new Bundle();
				args.putInt(SelectUnitController.KEY_SELECTED_UNIT, unitId);
				switch (mController.getAction()) {
				case SelectUnitController.NO_ACTION:
					if (mController.getResourceId() == 0) { //recruitment
						mController.parent().openController(MultiHabitatRecruitmentController.class, args);
					}
					else {
						args.putInt(SelectUnitController.KEY_WANTED_RESOURCE_ID, mController.getResourceId());
						mController.parent().openController(MultiHabitatExchangeController.class, args);
					}
					break;
				case SelectUnitController.ACTION_SELECT_FOR_HABITAT_SORTING:
					HabitatSelectionController.saveSelectedUnitSortingId(context, unitId);
					context.session.notifyObservers(Controller.OBSERVER_TYPE.PLAYER);
					mController.close();	
					break;
				default:
					break;
				}
			}
		}
		// Returns false on every path, handled or not.
		return false;
	}
}

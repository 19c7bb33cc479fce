/*
 * Handles clicks on unit cells in a building's unit list. A right-action click opens recruitment
 * for that unit, and any other click on the cell opens its unit details. Events for other item
 * types are left unhandled for the caller.
 */
package com.dorrefen.bk.ui.castle.controller;

import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class BuildingUnitsSectionListener extends DefaultSectionListener {

	public BuildingUnitsSectionListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean didHandle = false;
		
		// Only SectionCellView items are cast to Unit; other items fall through with false.
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			Unit clickedUnit = (Unit) pEvent.getItem().getObject();
			SectionCellView unitCellView = (SectionCellView) pEvent.getView();
			// The cell view decides whether the event hit its right-hand action area.
			if (unitCellView.isRightActionClicked(pEvent)) {
				RecruitController.openController(this.controller, clickedUnit.primaryKey);
			} else {
				UnitDetailController.showController(this.controller, ((Unit)pEvent.getItem().getObject()).primaryKey);
			}

			didHandle = true;
		}
		
		return didHandle;
	}
}

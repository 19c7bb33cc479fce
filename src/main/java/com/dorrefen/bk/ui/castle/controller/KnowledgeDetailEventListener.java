/*
 * Routes clicks in the knowledge detail list to other detail screens. Only clicks on the item view
 * of a SectionCellView count, and the subtype decides what the item carries. Subtypes 2 and 5
 * carry a Knowledge and open its details, 7 carries a Building and opens
 * BuildingDetailsController, and 6 carries a Unit and opens its details. Anything else returns
 * false.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class KnowledgeDetailEventListener
	extends DefaultSectionListener
{

	public KnowledgeDetailEventListener(ListViewController pController)
	{
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent)
	{
		boolean matched = false;

		if (pEvent.getItem().isOfType(SectionCellView.class))
		{
			SectionCellView view = (SectionCellView) pEvent.getView();
			if (view.isItemViewClicked(pEvent))
			{
				switch (pEvent.getItem().getSubType())
				{
					// Subtypes 2 and 5 are handled the same way; both open another knowledge
					// detail through the parent.
					case 2:
					{
						Knowledge knowledge = (Knowledge) pEvent.getItem().getObject();
						KnowledgeDetailController.onShowKnowledgeDetails(controller, knowledge.primaryKey);
						matched = true;
					}
						break;
					case 5:
					{
						Knowledge knowledge = (Knowledge) pEvent.getItem().getObject();
						KnowledgeDetailController.onShowKnowledgeDetails(controller, knowledge.primaryKey);
						matched = true;
					}
						break;

					case 7:
					{
						Building building = (Building) pEvent.getItem().getObject();
						Bundle args = new Bundle();
						// The building is passed by its primary key under the argument
						// "buildingPk".
						args.putInt("buildingPk", building.primaryKey);
						controller.parent().openController(BuildingDetailsController.class, args);
						matched = true;
					}
						break;

					case 6:
					{
						Unit unit = (Unit) pEvent.getItem().getObject();
						UnitDetailController.showController(controller, unit.primaryKey);
						matched = true;
					}
						break;
				}
			}
		}

		// False when the event is not an item click or the subtype is not handled.
		return matched;
	}
}

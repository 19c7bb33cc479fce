/*
 * Opens HabitatUnitController from the parent controller, passing the troop type given at
 * construction as "type". Every event is treated as a click on the row and reported as handled.
 */
package com.dorrefen.bk.ui.castle.controller;

import android.os.Bundle;

import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

public class HabitatUnitOverviewListener
	extends DefaultSectionListener
{
	private final int	mType;

	public HabitatUnitOverviewListener(ListViewController pController, int type)
	{
		super(pController);
		mType = type;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent)
	{
		// the click on the table row is interesting
		Bundle arguments = new Bundle();
		arguments.putInt("type", mType);
		controller.parent().openController(HabitatUnitController.class, arguments);
		// Always true, so no other listener is tried.
		return true;
	}
}

/*
 * Handles taps in an alliance invitation list for cells of subtype 0. A tap on the item view opens
 * the profile of the PublicAlliance carried by the item. A tap on the right checkbox asks the
 * owning AllianceController to update its edit mode.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class AllianceInvitationEventListener extends
	DefaultSectionListener
{
	/**
	 * Kept as the typed AllianceController because updateEditMode is called on it. The inherited
	 * controller field is what the profile call uses.
	 */
	private AllianceController mController;
	public AllianceInvitationEventListener(AllianceController pController)
	{
		super(pController);
		mController = pController;
	}
	
	@Override
	public boolean onActionPerformed(SectionEvent pEvent)
	{
		if (pEvent.getItem().isOfType(SectionCellView.class))
		{
			SectionCellView view = (SectionCellView) pEvent.getView();
			
			switch (pEvent.getItem().getSubType())
			{
				case 0:
					if (view.isItemViewClicked(pEvent))
					{
						AllianceProfileController.onShowAllianceProfile(controller, ((PublicAlliance)pEvent.getItem().getObject()).getId());
					}
					else if (view.isRightCheckBoxClicked(pEvent))
					{
						mController.updateEditMode();
					}
				break;
			}
		}
		// Returns false for every event, handled or not.
		return false;
	}
}

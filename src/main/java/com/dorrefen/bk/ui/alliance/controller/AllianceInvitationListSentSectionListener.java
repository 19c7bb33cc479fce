/*
 * Opens the profile of the PublicPlayer held by the event's item for any event in the
 * sent-invitation list, and reports every event as handled.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.controller.PlayerProfileController;

public class AllianceInvitationListSentSectionListener extends
	DefaultSectionListener
{

	public AllianceInvitationListSentSectionListener(ListViewController pController)
	{
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent)
	{
		// No check is made on cell type or subtype before this cast, so every item in the section
		// must carry a PublicPlayer.
		PlayerProfileController.onShowPlayerProfile(controller, ((PublicPlayer)pEvent.getItem().getObject()).getId());
		return true;
	}
}

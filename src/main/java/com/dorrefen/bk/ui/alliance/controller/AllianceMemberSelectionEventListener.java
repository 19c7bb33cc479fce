/*
 * Forwards item-view taps on member-selection cells to AllianceMemberSelectionController by
 * subtype: 1 sends the mass mail, 2 adds the selection to the discussion, and 3 toggles
 * select-all. Other taps and subtypes are ignored, and the method returns false for every event.
 */
package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class AllianceMemberSelectionEventListener extends
	DefaultSectionListener
{
	private AllianceMemberSelectionController mController;
	
	public AllianceMemberSelectionEventListener(
			AllianceMemberSelectionController pController)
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
			if (view.isItemViewClicked(pEvent))
			{
				switch (pEvent.getItem().getSubType())
				{
					case 1:
						mController.onSendMassmailView();
						break;
					case 2:
						mController.onAddToDiscussion();
						break;
					case 3:
						mController.onSelectDeselectAllMembers();
						break;
					default:
						break;
				}
			}
		}
		return false;
	}
}

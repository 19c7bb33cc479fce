/*
 * Opens the detail screen for a tapped report in the alliance report list. The report is
 * serialized into the arguments under the key that AllianceReportDetailController reads back.
 */
package com.dorrefen.bk.ui.alliance.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;

public class AllianceReportEventListener extends DefaultSectionListener {

	public AllianceReportEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		boolean clicked = false;
		if (pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			// The cast runs before the sub type is checked, so every SectionCellView item in this
			// list must carry an AllianceReport or null.
			AllianceReport allianceReport = (AllianceReport) pEvent.getItem()
					.getObject();
			switch (pEvent.getItem().getSubType()) {
			case 0: // alliance report
				if (view.isItemViewClicked(pEvent)) {
					Bundle arguments = new Bundle();
					arguments.putSerializable(
							AllianceReportDetailController.KEY_ALLIANCE_REPORT,
							allianceReport);
					// Opened in the parent controller, so the detail screen is pushed rather than
					// shown as a modal.
					controller.parent().openController(
							AllianceReportDetailController.class, arguments);
					clicked = true;
				}
				break;
			default:
				break;
			}
		}
		return clicked;
	}
}

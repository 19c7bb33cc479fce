/*
 * Sets a report setting's active flag from the event's selected state when the right check box of
 * a sub-type 0 cell is tapped.
 */
package com.dorrefen.bk.ui.report.controller;

import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.report.datasource.ReportSettingDataSource;
import com.dorrefen.bk.ui.view.SectionCellView;

public class ReportSettingEventListener extends DefaultSectionListener {
	
	public ReportSettingEventListener(ListViewController pController) {
		super(pController);
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		if(pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			// The object is cast before the click check, so every SectionCellView item reaching
			// here must carry a ReportSettingObject.
			ReportSettingDataSource.ReportSettingObject reportObject = (ReportSettingDataSource.ReportSettingObject) pEvent.getItem().getObject();
			if(view.isRightCheckBoxClicked(pEvent)) {
				switch (pEvent.getItem().getSubType()) {
					case 0:
						// Only the local object changes; nothing is sent until
						// ReportSettingController's submit button is pressed.
						reportObject.setActive(pEvent.isSelected());
						break;
				}
			}
		}
		return false;
	}

}

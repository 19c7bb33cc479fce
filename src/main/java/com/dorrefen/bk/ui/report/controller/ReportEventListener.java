/*
 * Opens the report detail screen when a report row is tapped, passing the data source's whole
 * report list and the tapped report's position in it.
 */
package com.dorrefen.bk.ui.report.controller;

import android.os.Bundle;

import com.dorrefen.bk.model.Report;
import com.dorrefen.bk.model.Reports;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.report.datasource.ReportDataSource;
import com.dorrefen.bk.ui.view.SectionCellView;

public class ReportEventListener extends DefaultSectionListener {
	
	private ReportDataSource mDataSource;
	
	public ReportEventListener(ListViewController pController, ReportDataSource pDataSource) {
		super(pController);
		mDataSource = pDataSource;
	}

	@Override
	public boolean onActionPerformed(SectionEvent pEvent) {
		if(pEvent.getItem().isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pEvent.getView();
			switch (pEvent.getItem().getSubType()) {
			case 0:
				Report report = (Report) pEvent.getItem().getObject();
				if(view.isItemViewClicked(pEvent)) {
					int index = 0;
					// The position is counted while matching ids, so a match at the third report
					// gives index 2; the loop keeps going after a match.
					for (Report r : mDataSource.getReports()) {
						if (report.getId() == r.getId()) {
							this.onReportSelect 
								(index, mDataSource.getReports());
						}
						index++;
					}
				}
				break;
			}
		}
		
		return false;
	}

	public void onReportSelect(int pIndex, Reports pReports) {
		Bundle arguments = new Bundle();
		// The full list plus the starting index is what lets the detail screen step to
		// neighbouring reports.
		arguments.putSerializable("reports", pReports);
		arguments.putInt("currentIndex", pIndex);
		controller.parent().openController(ReportDetailController.class, arguments);
	}

}

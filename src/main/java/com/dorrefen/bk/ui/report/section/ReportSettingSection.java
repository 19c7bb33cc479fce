/*
 * Shows each report setting as a row with an icon, a label and a right-hand checkbox whose state
 * comes from the data source's selection set, keyed by the setting's ordinal.
 */
package com.dorrefen.bk.ui.report.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.report.datasource.ReportSettingDataSource;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class ReportSettingSection extends AbstractSection {

	public static final int TYPE_SETTING = 0;

	/**
	 * Kept with its concrete type so setupViewItem can reach getSelectionSet.
	 */
	private ReportSettingDataSource mDataSource;
	
	public ReportSettingSection(ReportSettingDataSource dataSource, BkActivity pActivity,
			IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
		mDataSource = dataSource;
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView view = (SectionCellView) pView;
			// The object is cast before the subtype is checked, so every SectionCellView item here
			// must carry a ReportSettingObject or the cast throws.
			ReportSettingDataSource.ReportSettingObject setup = (ReportSettingDataSource.ReportSettingObject) pItem.getObject();
			ReportSettingDataSource.ReportSetting reportSetting = setup.getReportSetting();
			switch(pItem.getSubType()) {
			case TYPE_SETTING:
				view.setLeftIcon(reportSetting.iconResId);
				view.setPrimaryText(context.getString(reportSetting.textResId));
				view.setRightCheckBox(mDataSource.getSelectionSet(), reportSetting.ordinal(), true);
				break;
			}
		}
	}	
}

/*
 * Fills each database debug row from the Pair built by DebugDatabaseDataSource, showing the key as
 * primary text and the value as right-hand text.
 */
package com.dorrefen.bk.ui.general.section;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class DebugDatabaseSection extends AbstractSection {
	public static final int TYPE_DATABASE_ITEM = 0;

	public DebugDatabaseSection(ISectionDataSource pDataSource, BkActivity pActivity,
			IControllerTimer pTimeController,SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView cell = (SectionCellView) pView;
			
			// Only TYPE_DATABASE_ITEM is handled, so any other subtype leaves the cell as it was
			// passed in.
			switch(pItem.getSubType()) {
			case TYPE_DATABASE_ITEM:
				// This unchecked cast depends on the data source storing a Pair for this subtype;
				// a non-Pair object would throw ClassCastException.
				Pair<String, Integer> pair = (Pair<String, Integer>) pItem.getObject();
				
				cell.setPrimaryText(pair.first);
				// String.valueOf on an Integer resolves to the Object overload, so a null value
				// shows as the text "null".
				cell.setRightText(String.valueOf(pair.second));
				break;
			}
		}
	}

}

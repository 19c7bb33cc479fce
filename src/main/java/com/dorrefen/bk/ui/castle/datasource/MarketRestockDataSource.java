/*
 * Produces one row with no data object and no header, leaving everything the restock cell shows to
 * the cell itself.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class MarketRestockDataSource extends DefaultDataSource {

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context,
			Controller controller) {
		this.mItemList = new ArrayList<SectionItem>();
		
		this.mItemList.add(new SectionItem(SectionCellView.class, null));
		
		return this;
	}
}

/*
 * Base for data sources that keep their rows in mItemList, which stays null until a subclass fills
 * it in generateSectionItemList.
 */
package com.dorrefen.bk.ui.common.datasource;

import java.util.List;

public abstract class DefaultDataSource implements ISectionDataSource {

	protected List<SectionItem> mItemList;
	
	@Override
	public List<SectionItem> getSectionItemList() {
		return mItemList;
	}    

}

/*
 * Holds the rows taken from the data source, the context and the event listener; subclasses create
 * and fill the row views. The data source must have generated its rows before construction,
 * otherwise dataList is null and getCount throws. The constructor edits the data source's own list
 * in place, so the source sees the inserted separator too.
 */
package com.dorrefen.bk.ui.common.section;

import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionSeparatorViewSection;

import java.util.List;

/**
 * This class contains all data to draw a listview.
 */
public abstract class SectionListView {
	/**
	 * Null constant for callers that pass no listener on purpose.
	 */
	public static final OnSectionItemEventListener NO_CLICK_LISTENER = null;
	protected final List<SectionItem> dataList;
	protected final BkContext context;
	
	private final OnSectionItemEventListener mOnItemClickListener;
	
	
	public SectionListView(ISectionDataSource dataSource, BkContext pContext, OnSectionItemEventListener onItemClickListener) {
		this.dataList = dataSource.getSectionItemList();
		this.context = pContext;
		// make sure the list starts with a separator
		if (dataList != null && (dataList.isEmpty() || (dataList.get(0) != null && !dataList.get(0).getType().equals(SectionSeparatorViewSection.class.getSimpleName())))) {
			// For example [a, b] becomes [separator, a, b] and an empty list becomes [separator];
			// a list whose first element is null is left unchanged.
			dataList.add(0, SectionItem.createSeparatorItem());
		}
		
		mOnItemClickListener = onItemClickListener;
	}
	
	public int getCount() {
		return this.dataList.size();
	}
	
	public OnSectionItemEventListener getOnItemClickListener() {
		return mOnItemClickListener;
	}
	
	public abstract View createViewItem(String pItemType, SectionItem pItem, ViewGroup pParent);
	public abstract void setupViewItem(View pView, SectionItem pItem);
	
	public List<SectionItem> getSectionItemList() {
		return dataList;		
	}
	
	public interface OnSectionItemEventListener {
		public boolean onActionPerformed(SectionEvent pEvent);
	}
}

/*
 * Serves one list view from several sections: the builder joins each section's items, in order,
 * into one flat data list, and the adapter maps a flat position back to its section by adding up
 * the sections' getCount values. Creating, binding and clicking the row at a position are then
 * passed to that section, except header, footer and separator rows, which are bound here. Rows
 * already on screen can be refreshed in place by type, sub-type or object. The mapping holds only
 * while each section's getCount equals the number of items it gave the builder.
 */
package com.dorrefen.bk.ui.common.controller;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.ISectionItemView;
import com.dorrefen.bk.ui.view.SectionSeparatorViewSection;

import java.util.ArrayList;
import java.util.List;

public class SectionGroupAdapter extends AbstractCategorizedListAdapter implements AbstractCategorizedListAdapter.OnAbstractItemClickListener {

	/**
	 * Passed as the sub-type to the update methods, -1 matches rows of every sub-type.
	 */
	public static final int TYPE_ANY = -1;
	public static final int TYPE_NONE = -1;

	private final List<SectionListView> mSectionList;

	private SectionGroupAdapter(BkActivity pActivity, List<SectionItem> pDataList, List<SectionListView> pSectionList) {
		super(pActivity, pDataList);
		// The adapter is its own click listener, so taps on any row reach onItemClick and
		// onItemLongClick below.
		this.setOnAbstractItemClickListener(this);
		mSectionList = pSectionList;
	}


	@Override
	public View createViewItem(String pItemType, int pPosition, SectionItem pItem, ViewGroup parent) {
		SectionListView aSection = getSectionForPosition(pPosition);
		return aSection.createViewItem(pItemType, pItem, parent);
	}

	@Override
	public void setupViewItem(View pView, int pPosition, SectionItem pItem) {
		SectionListView aSection = getSectionForPosition(pPosition);
		
		if (pView instanceof ISectionItemView) {
			((ISectionItemView)pView).resetView(aSection, pItem);
		}
		
		if (pItem.isOfType(SectionSeparatorViewSection.class)) {
			SectionSeparatorViewSection view = (SectionSeparatorViewSection)pView;
			
			Pair<CharSequence, CharSequence> pair = null;
			// A separator row's object is either a Pair, whose first value is the text, or the
			// text itself.
			if (pItem.getObject() instanceof Pair<?, ?>) {
				pair = (Pair<CharSequence, CharSequence>)pItem.getObject();
			}
			
			switch (pItem.getSubType()) {
			// separator
			case SectionSeparatorViewSection.TYPE_SEAPARATOR:
				view.setSeparator();
				break;
			// header
			case SectionSeparatorViewSection.TYPE_HEADER:
				if (pair == null) {
					view.setHeader((CharSequence)pItem.getObject());
				} else {
					view.setHeader(pair.first);
				}
				break;
			// footer
			case SectionSeparatorViewSection.TYPE_FOOTER:
				if (pair == null) {
					view.setFooter((CharSequence)pItem.getObject());
				} else {
					view.setFooter(pair.first);
				}
				break;
			default:
				aSection.setupViewItem(pView, pItem);
				break;
			}
		} else {
			aSection.setupViewItem(pView, pItem);
		}
	}
	
	@Override
	public boolean onItemClick(View pView, int pPosition, SectionItem pItem) {
		SectionListView aSection = getSectionForPosition(pPosition);
		if (aSection.getOnItemClickListener() != null) {
			aSection.getOnItemClickListener().onActionPerformed(new SectionEvent(aSection, pView, pItem, pView.getId(), SectionEvent.TYPE.CLICK, false));
		}
		// The click is reported as handled even when the section has no listener.
		return true;
	}

	@Override
	public boolean onItemLongClick(View pView, int pPosition, SectionItem pItem) {
		SectionListView aSection = getSectionForPosition(pPosition);
		if (aSection.getOnItemClickListener() != null) {
			aSection.getOnItemClickListener().onActionPerformed(new SectionEvent(aSection, pView, pItem, pView.getId(), SectionEvent.TYPE.LONG_CLICK, false));
		}
		return true;
	}


	public SectionItem findItemInSection(Class<? extends SectionListView> pSectionClass, int pSubType) {
		SectionItem aSectionItem = null;
		
		SectionListView aSectionListView = null;
		for (SectionListView section : this.mSectionList) {
			// A section matches when its runtime class is the requested class or a superclass of
			// it. The first match in list order wins, and only its first item with the sub-type is
			// returned.
			if (section.getClass().isAssignableFrom(pSectionClass)) {
				aSectionListView = section;
				break;
			}
		}
		
		if (aSectionListView != null) {
			List<SectionItem> aDataList = aSectionListView.getSectionItemList();
			for (SectionItem item : aDataList) {
				if (item.getSubType() == pSubType) {
					aSectionItem = item;
					break;
				}
			}
		}
		
		return aSectionItem;
	}

	
	public int findPositionForItem(SectionItem pSectionItem) {
		// Looks the item up with equals across all sections and returns its flat position, or -1
		// if it is absent.
		return this.dataList.indexOf(pSectionItem);
	}

	/**
	 * Returns how many rows were refreshed. Matching rows that are off screen have no view and are
	 * not counted; they are bound normally when they scroll in.
	 */
	public int updateListViewByItemType(ListView pListView, Class<? extends View> pItemType, int pSubType) {
		int rowsUpdated = 0;
		
		for (int i = 0; i < this.dataList.size(); i++) {
			SectionItem item = this.dataList.get(i);
			if (item.isOfType(pItemType)) {
				if (pSubType == SectionGroupAdapter.TYPE_ANY || item.getSubType() == pSubType) {
					rowsUpdated += updateListViewByPosition(pListView, i) ? 1 : 0;
				}
			}
		}

		return rowsUpdated;
	}

	public int updateListViewByItemType(ListView pListView, Class<? extends View> pItemType, Object pObject, int pSubType) {
		int rowsUpdated = 0;
		
		for (int i = 0; i < this.dataList.size(); i++) {
			SectionItem item = this.dataList.get(i);
			if (item.isOfType(pItemType)) {
				// Rows must also hold an object equal to pObject; the sub-type check then works as
				// in the overload above.
				if (item.getObject().equals(pObject)) {
					if (pSubType == SectionGroupAdapter.TYPE_ANY || item.getSubType() == pSubType) {
						rowsUpdated +=  updateListViewByPosition(pListView, i) ? 1 : 0;
					}
				}
			}
		}

		return rowsUpdated;
	}

	public boolean updateListViewByPosition(ListView pListview, int pPosition) {
		boolean success = false;
		
		View view = getViewByPosition(pListview, pPosition);
		if (view != null) {
			SectionItem item = this.dataList.get(pPosition);
			SectionListView aSection = getSectionForPosition(pPosition);

			// Same reset-then-setup order as setupViewItem, so a refreshed row looks as if it had
			// just been bound.
			if (view instanceof ISectionItemView) {
				((ISectionItemView)view).resetView(aSection, item);
			}			
			aSection.setupViewItem(view, item);
			success = true;
		}
		
		return success;
	}
	
	public View getViewByPosition(ListView pListView, int pPosition) {
		final int firstListItemPosition = pListView.getFirstVisiblePosition();
		// Child views exist only for visible rows, so the flat position is shifted by the first
		// visible one: with row 10 first on screen, position 12 is child 2, and a row off screen
		// gives null.
		final int childIndex = pPosition - firstListItemPosition;
		return pListView.getChildAt(childIndex);
	}


	public SectionListView getSectionOfType(Class<? extends SectionListView> clazz) {
		SectionListView section = null;
		for (SectionListView aSection : this.mSectionList) {
			if (aSection.getClass().isAssignableFrom(clazz)) {
				section = aSection;
				break;
			}
		}
		return section;
	}

	/**
	 * Walks the sections, taking each one whose start is at or before the position. E.g. with
	 * counts 3, 2 and 4, position 4 takes section 0 (start 0), then section 1 (start 3), and stops
	 * at section 2 (start 5), so it returns section 1. With no sections it returns null, and a
	 * position past the end gives the last section.
	 */
	private SectionListView getSectionForPosition(int pPosition) {
		int aCellCount = 0;
		int aSize = this.mSectionList.size();
		int i = 0;

		// Position 0 always belongs to the first section
		SectionListView aSectionController = null;
		if (aSize > 0 && pPosition == 0) {
			aSectionController = mSectionList.get(0);
		}

		for (; i < aSize; i++) {
			if (aCellCount <= pPosition) {
				aSectionController = this.mSectionList.get(i);
				aCellCount += aSectionController.getCount();
			} else {
				break;
			}
		}
		return aSectionController;
	}

	private int getOffsetForPosition(int pPosition) {
		int aCellCount = 0;
		int aSize = this.mSectionList.size();

		int anOffset = 0;
		
		int i = 0;
		for (; i < aSize; i++) {
			if (aCellCount <= pPosition) {
				anOffset = aCellCount;
				aCellCount += this.mSectionList.get(i).getCount();
			} else {
				break;
			}
		}
		return anOffset;
	}

	public static class SectionGroupControllerBuilder {
		private final List<SectionListView> mSectionList;

		public SectionGroupControllerBuilder() {
			this.mSectionList = new ArrayList<SectionListView>();
		}

		public SectionGroupControllerBuilder addSection(SectionListView pSectionListView) {
			this.mSectionList.add(pSectionListView);
			return this;
		}
		public SectionGroupControllerBuilder addSections(List<SectionListView> pSectionList) {
			this.mSectionList.addAll(pSectionList);
			return this;
		}


		/**
		 * The adapter keeps this builder's section list, so items and sections stay in the order
		 * they were added.
		 */
		public SectionGroupAdapter build(BkActivity pActivity) {
			List<SectionItem> anItemList = new ArrayList<SectionItem>();
			for (int i = 0; i < mSectionList.size(); i++) {
				anItemList.addAll(mSectionList.get(i).getSectionItemList());
			}
			return new SectionGroupAdapter(pActivity, anItemList, mSectionList);
		}
	}
}

/*
 * Lists forum threads, one cell per thread in the order of the thread list. If the list is empty,
 * a single separator is shown instead. The edit-mode flag is stored and returned for callers but
 * does not change the items built here.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.alliance.ForumThreadList;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

/**
 * Forum UI specific data source.
 * 
 */
public class ForumDataSource extends DefaultDataSource {

	/**
	 * Starts as an empty list, so building before the setter is called yields just the separator.
	 * Passing null to the setter would make isEmpty fail.
	 */
	private ForumThreadList mForumThreadList = new ForumThreadList();

	private boolean mEditMode;

	public void setForumThreadList(ForumThreadList pForumThreadList) {
		mForumThreadList = pForumThreadList;
	}

	public void setEditMode(boolean pEditMode) {
		mEditMode = pEditMode;
	}

	public boolean getEditMode() {
		return mEditMode;
	}

	@Override
	public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
		mItemList = new ArrayList<SectionItem>();

		// The lone separator keeps the list non-empty when there are no threads.
		if (mForumThreadList.isEmpty()) {
			mItemList.add(SectionItem.createSeparatorItem());
		} else {
			for (ForumThread ft : mForumThreadList) {
				mItemList.add(new SectionItem(SectionCellView.class, ft));
			}
		}
		return this;
	}

}

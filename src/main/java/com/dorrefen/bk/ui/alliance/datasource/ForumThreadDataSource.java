/*
 * Builds the view of one forum thread, set through setEntries. Entries appear as free-text cells
 * with section id 2, preceded by a load-more cell with section id 1 when the thread reports more
 * entries. An open thread also gets a section 0 cell between separators after the entries. The
 * thread must be set before building, since it is dereferenced without a null check.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.alliance.ForumThreadEntry;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

/**
 * Forum thread UI specific data source.
 */
public class ForumThreadDataSource extends DefaultDataSource {

	private ForumThread mForumThread;

	/**
	 * Only stored and returned for callers; building the list does not read it.
	 */
	private boolean mEditMode;

	public void setEditMode(boolean pEditMode) {
		mEditMode = pEditMode;
	}

	public void setEntries(ForumThread pForumThread) {
		mForumThread = pForumThread;
	}

	@Override
	public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
		mItemList = new ArrayList<SectionItem>();

		// A null or empty entry list yields one separator, and no load-more row is shown in that
		// case.
		if (mForumThread.getEntries() == null || mForumThread.getEntries().isEmpty()) {
			mItemList.add(SectionItem.createSeparatorItem());
		} else {
			// "load more" item before the entries when not all are loaded
			if (mForumThread.hasMoreEntries()) {
				mItemList.add(new SectionItem(SectionCellView.class, null, 1));
				mItemList.add(SectionItem.createSeparatorItem());
			}
			for (ForumThreadEntry entry : mForumThread.getEntries()) {
				// Entries are added in the thread's own order, after any load-more row.
				mItemList.add(new SectionItem(FreeTextSectionCellView.class, entry, true, true, false, 2));
			}
		}

		// A closed thread gets no section 0 row and no surrounding separators.
		if (!mForumThread.isClosed()) {
			mItemList.add(SectionItem.createSeparatorItem());
			mItemList.add(new SectionItem(SectionCellView.class, mForumThread, 0));
			mItemList.add(SectionItem.createSeparatorItem());
		}

		return this;
	}

	public boolean isEditMode() {
		return mEditMode;
	}

}

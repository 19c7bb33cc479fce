/*
 * Builds a selectable list of players for an alliance action from a player list given at
 * construction, kept in the order it was supplied. The action mode set beforehand decides whether
 * a leading mode cell appears. A separated cell with section id 3 follows, then one cell per
 * player with the flag false. The select-all flag is only stored and returned for callers;
 * building the list never reads it.
 */
package com.dorrefen.bk.ui.alliance.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class AllianceMemberSelectionDataSource extends DefaultDataSource {
	private final Players mSortedPlayerList;
	private boolean mSelectAll = true;
	/**
	 * -1 means no mode has been set. Only mode 1 adds the leading cell, which carries the mode
	 * itself as its section id.
	 */
	private int mActionMode = -1;

	public AllianceMemberSelectionDataSource(Players pSortedPlayerList) {
		mSortedPlayerList = pSortedPlayerList;
	}
	
	public void setActionMode(int pActionMode) {
		mActionMode = pActionMode;
	}

	@Override
	public ISectionDataSource generateSectionItemList(final BkContext context, final Controller controller) {
		mItemList = new ArrayList<SectionItem>();

		if (mActionMode == 1) {
			mItemList.add(new SectionItem(SectionCellView.class, null, mActionMode));
		}

		mItemList.add(SectionItem.createSeparatorItem());
		mItemList.add(new SectionItem(SectionCellView.class, null, 3));
		mItemList.add(SectionItem.createSeparatorItem());

		for (PublicPlayer p : mSortedPlayerList) {
			mItemList.add(new SectionItem(SectionCellView.class, p, false, 0));
		}

		return this;
	}

	public void setSelectedAll(boolean pSelectAll) {
		mSelectAll = pSelectAll;
	}

	public boolean isSelectAll() {
		return mSelectAll;
	}
}

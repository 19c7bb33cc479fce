/*
 * Builds the rows for a search result list: alliance rankings first, then player rankings, each
 * wrapped as a SectionCellView item whose sub type (0 or 1) tells the section how to draw it. Call
 * the setters before generateSectionItemList. If both lists are null or empty, the result is a
 * single "no hits" footer row.
 */
package com.dorrefen.bk.ui.common.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.server.BkServerAllianceRanking;
import com.dorrefen.bk.model.server.BkServerPlayerRanking;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;
import java.util.List;

public class CommonSearchDataSource extends DefaultDataSource {
	private List<BkServerAllianceRanking> mAlliances;
	private List<BkServerPlayerRanking> mPlayer;

	public void setAlliances(List<BkServerAllianceRanking> pAlliances) {
		this.mAlliances = pAlliances;
	}

	public void setPlayers(List<BkServerPlayerRanking> pPlayers) {
		this.mPlayer = pPlayers;
	}

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
		// A new list on every call, so generating twice never duplicates rows.
		mItemList = new ArrayList<SectionItem>();
		if (mAlliances != null) {
			for (BkServerAllianceRanking a:mAlliances) {
				// Sub type 0 must stay equal to CommonSearchSection.TYPE_ALLIANCE.
				mItemList.add(new SectionItem(SectionCellView.class, a, 0));
			}
		}
		if (mPlayer != null) {
			for (BkServerPlayerRanking p:mPlayer) {
				// Sub type 1 must stay equal to CommonSearchSection.TYPE_PLAYER.
				mItemList.add(new SectionItem(SectionCellView.class, p, 1));
			}
		}
		if (mItemList.isEmpty()) {
			mItemList.add(SectionItem.createCategoryFooterItem(context.getString(R.string.search_no_hits)));
		}
		return this;
	}
}

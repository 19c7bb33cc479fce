/*
 * Builds one row for each buff that the current building can produce. It reads each id in
 * buffFactoryArray in array order and looks it up in the session model. setCurrentBuilding must be
 * called first, because generateSectionItemList reads the building directly.
 */
package com.dorrefen.bk.ui.castle.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Buff;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class BuffDataSource extends DefaultDataSource {

	private Building	mCurrentBuilding;

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
		mItemList = new ArrayList<SectionItem>(mCurrentBuilding.buffFactoryArray.size());
		for (int buffId : mCurrentBuilding.buffFactoryArray) {
			Buff buff = context.session.model.buffs.findById(buffId);
			// Ids with no matching buff are skipped, so the list can hold fewer rows than the
			// capacity it was presized to.
			if (buff != null) {
				mItemList.add(new SectionItem(SectionCellView.class, buff, false, 0));
			}
		}
		return this;
	}

	public void setCurrentBuilding(Building building) {
		mCurrentBuilding = building;
	}
}

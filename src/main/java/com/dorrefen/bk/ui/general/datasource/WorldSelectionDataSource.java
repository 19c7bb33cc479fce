/*
 * Lists the worlds in three groups in a fixed order: connected, recommended, then the rest. Each
 * row holds its BkServerWorld for WorldSelectionSection to render.
 */
package com.dorrefen.bk.ui.general.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.general.section.WorldSelectionSection;
import com.dorrefen.bk.ui.view.SectionCellView;

import java.util.ArrayList;

public class WorldSelectionDataSource extends DefaultDataSource {

	@Override
	public ISectionDataSource generateSectionItemList(BkContext context,
			Controller controller) {
		mItemList = new ArrayList<SectionItem>();

		// A group's header is added only if the group has worlds, so an empty group adds nothing,
		// and with all three groups empty the list is empty.
		if (!context.worlds.connected.isEmpty()) {
			mItemList.add(SectionItem.createCategoryHeaderItem(context
					.getString(R.string.connected_worlds)));
		}
		// Worlds keep the order of the context's lists, with no sorting or de-duplication here, so
		// a world present in two lists appears twice.
		for (BkServerWorld world : context.worlds.connected) {
			mItemList.add(new SectionItem(SectionCellView.class, world, WorldSelectionSection.TYPE_WORLD));
		}
		if (!context.worlds.recommended.isEmpty()) {
			mItemList.add(SectionItem.createCategoryHeaderItem(context
					.getString(R.string.recommended_worlds)));
		}
		for (BkServerWorld world : context.worlds.recommended) {
			mItemList.add(new SectionItem(SectionCellView.class, world, WorldSelectionSection.TYPE_WORLD));
		}

		if (!context.worlds.rest.isEmpty()) {
			mItemList.add(SectionItem.createCategoryHeaderItem(context
					.getString(R.string.more_worlds)));
		}
		for (BkServerWorld world : context.worlds.rest) {
			mItemList.add(new SectionItem(SectionCellView.class, world, WorldSelectionSection.TYPE_WORLD));
		}
		return this;
	}
}

/*
 * Shows a building's poster image in cells of the poster subtype. Other subtypes and other view
 * types leave the view untouched.
 */
package com.dorrefen.bk.ui.castle.section;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class BuildingPosterSection extends AbstractSection {
	
	/**
	 * The subtype the items must carry for a poster to be bound.
	 */
	public static final int TYPE_POSTER = 0;
	
	public BuildingPosterSection(ISectionDataSource pDataSource, BkActivity pActivity, IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if(pItem.isOfType(SectionCellView.class)) {
			SectionCellView cellView = (SectionCellView) pView;
			switch (pItem.getSubType()) {
			case TYPE_POSTER:
				Building building = (Building) pItem.getObject();
				// As the last case, this needs no break to stop fall-through.
				cellView.setPoster(building.posterId);
			}
		}
	}
	
}

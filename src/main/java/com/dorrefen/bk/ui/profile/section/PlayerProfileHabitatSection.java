/*
 * Renders a player's habitats: for subtype 0 the item carries a PublicHabitat, shown with a fixed
 * icon, its parsed name and its points as secondary text. Other subtypes and views are left
 * unchanged.
 */
package com.dorrefen.bk.ui.profile.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class PlayerProfileHabitatSection extends AbstractSection {

	static public final int TYPE_HABITAT = 0;
	
	public PlayerProfileHabitatSection(ISectionDataSource dataSource,
			BkActivity pActivity, IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener) {

		super(dataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;
			switch (pItem.getSubType()) {
			case TYPE_HABITAT: {
				// The item object must be a PublicHabitat for this subtype.
				final PublicHabitat habitat = (PublicHabitat) pItem.getObject();
				view.setLeftIcon(R.drawable.center_habitat);
				// The name goes through the text parser like other user-entered names before
				// display.
				view.setPrimaryText(context.getTextParser().parseText(habitat.getName()));
				// Points are shown as a bare number, with no unit text.
				view.setSecondaryText(String.valueOf(habitat.getPoints()));
				break;
			}

			}
		}
	}
}

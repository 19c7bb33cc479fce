/*
 * Renders one world row: the country flag on the left, the world name, and a secondary line. That
 * line shows the last login time, or the language name for worlds without a last login date.
 */
package com.dorrefen.bk.ui.general.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.Flags;

import java.util.Locale;

public class WorldSelectionSection extends AbstractSection {
	public static final int TYPE_WORLD = 0;

	public WorldSelectionSection(
			ISectionDataSource pDataSource,
			BkActivity pActivity,
			IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener) {
		super(pDataSource, pActivity, pTimeController, pClickListener);
	}

	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			SectionCellView cell = (SectionCellView) pView;
			
			switch(pItem.getSubType()) {
				case TYPE_WORLD:
					BkServerWorld world = (BkServerWorld) pItem.getObject();
					cell.setLeftIcon(Flags.get(world.country));
					cell.setPrimaryText(world.name);
					
					// A stored login date takes precedence, and the language line is used only
					// when the date is null.
					if (world.lastLoginDate != null) {
						cell.setSecondaryText(DateTimeUtils.getFormattedDateAndTime(context, world.lastLoginDate));
					} else {
						// When the country maps to R.drawable.battle, the secondary text stays
						// unset.
						if (Flags.get(world.country) != R.drawable.battle) {
							// The display name is rendered in the device's default locale, so for
							// example "de" appears as "German" on an English device.
							Locale locale = new Locale(world.language);
							cell.setSecondaryText(locale.getDisplayName());
						}
					}
					break;
			}
		}
	}
}

/*
 * Builds the rows for a habitat info list, rebuilt from scratch on each generateSectionItemList
 * call from whatever the setters last stored. A header row comes first, using the custom header if
 * set or the castle string otherwise. With a habitat set, it adds three cell rows for it, plus
 * optional protection footers. Without one, it adds a single market row.
 */
package com.dorrefen.bk.ui.map.datasource;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.DateTimeUtils;

import java.util.ArrayList;

public class HabitatInfoDataSource extends DefaultDataSource {
	private PublicHabitat mHabitat;
	private CharSequence mHeader;
	private boolean mShouldShowNoobProtection;
	
	/**
	 * A value of -1 means no override and the center_habitat drawable is used; any other value
	 * replaces it as the icon of the first habitat row.
	 */
	private int mOverrideHabitatIconResourceId = -1;
	
	@Override
	public ISectionDataSource generateSectionItemList(BkContext pContext, Controller pController) {
		mItemList = new ArrayList<SectionItem>();
		
		if (mHeader != null) {
			mItemList.add(SectionItem.createCategoryHeaderItem(mHeader));
		} else {
			mItemList.add(SectionItem.createCategoryHeaderItem(pContext.getString(R.string.castle)));
		}
		
		if (mHabitat != null) {
			int resourceId;
			if (mOverrideHabitatIconResourceId != -1) {
				resourceId = mOverrideHabitatIconResourceId;
			} else {
				resourceId = R.drawable.center_habitat;
			} 
			// Only the first row receives the habitat paired with the chosen icon id, while rows
			// two and three receive the habitat alone; the trailing 1, 2 and 3 are the sub types
			// that tell these rows apart.
			Pair<PublicHabitat, Integer> pair = new Pair<PublicHabitat, Integer>(mHabitat, resourceId);
			mItemList.add(new SectionItem(SectionCellView.class, pair, 1));
			mItemList.add(new SectionItem(SectionCellView.class, mHabitat, 2));
			mItemList.add(new SectionItem(SectionCellView.class, mHabitat, 3));
			
			// Footers appear only when the flag is set. The vacation footer needs a non-null
			// player. The newbie footer is skipped for free habitats, even if they report newbie
			// status.
			if (mShouldShowNoobProtection) {
				if (mHabitat.getPlayer() != null)
					if (mHabitat.getPlayer().isOnVacation()) {
						mItemList.add(SectionItem.createCategoryFooterItem(pContext.getString(R.string.castle_is_protected_by_vacation_protection)));
					}
				if ((!mHabitat.isFree()) &&
					(mHabitat.isNewbie())) {
					mItemList.add(SectionItem.createCategoryFooterItem(pContext.getString(R.string.castle_is_protected_by_newbie_protection_until_x, DateTimeUtils.getFormattedDateAndTime(pContext, mHabitat.getNoobProtectionEndDate()))));
				}
			}
		} else {
			// With no habitat, the list holds just the header and this market row, with sub type
			// 4.
			mItemList.add(new SectionItem(SectionCellView.class, pContext.getString(R.string.market), false, 4));
		}
		
		return this;
	}
	
	
	public void setHeader(CharSequence pHeader) {
		mHeader = pHeader;
	}
	
	public void setShouldShowNoobProtection(boolean pNoob) {
		mShouldShowNoobProtection = pNoob;
	}
	
	public void setHabitat(PublicHabitat pHabitat) {
		mHabitat = pHabitat;
	}


	public void setHabitatIconResourceId(int pHabitatIconResourceId) {
		mOverrideHabitatIconResourceId = pHabitatIconResourceId;
	}
}

/*
 * Base section that keeps the activity and timer controller and turns an item's stored view type
 * name into a new view; subclasses supply only setupViewItem. createViewItem is final, ignores
 * pItemType, tests the item against six view classes in order and returns null for any other type.
 */
package com.dorrefen.bk.ui.common.section;

import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.ArtifactSlotViewSection;
import com.dorrefen.bk.ui.view.FreeTextSectionCellView;
import com.dorrefen.bk.ui.view.HabitatSectionCellView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCategoryView;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.ui.view.basic.BkSlider;

public abstract class AbstractSection extends SectionListView {
	protected IControllerTimer timerController;
	private BkActivity mActivity;
		
	public AbstractSection(ISectionDataSource dataSource, BkActivity pActivity, IControllerTimer pTimeController, OnSectionItemEventListener pClickListener) {
		// The section's BkContext is taken from the activity.
		super(dataSource, pActivity.context(), pClickListener);
		this.mActivity = pActivity;
		this.timerController = pTimeController;
	}

	@Override
	public final View createViewItem(String pItemType, SectionItem pItem, ViewGroup pParent) {		
		return (pItem.isOfType(SectionCellView.class) ? new SectionCellView(mActivity)
				: pItem.isOfType(BkSlider.class) ? new BkSlider(mActivity)  
				: pItem.isOfType(HabitatSectionCellView.class) ? new HabitatSectionCellView(mActivity)
				: pItem.isOfType(FreeTextSectionCellView.class) ? new FreeTextSectionCellView(mActivity)
				: pItem.isOfType(ArtifactSlotViewSection.class) ? new ArtifactSlotViewSection(mActivity)
				: pItem.isOfType(SectionCategoryView.class) ? new SectionCategoryView(mActivity)
				:null);

	}	
}

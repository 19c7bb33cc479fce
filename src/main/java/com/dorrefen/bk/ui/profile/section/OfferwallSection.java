/*
 * Renders offerwall rows: for subtype 0 the item's Offerwall object supplies the label, and the
 * row gets the gold icon. Other subtypes and other view types are left unchanged.
 */
package com.dorrefen.bk.ui.profile.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.store.sponsorpay.Offerwall;

public class OfferwallSection extends AbstractSection {
  
  /**
   * Subtype the data source uses for offerwall items.
   */
  public static final int TYPE_OFFERWALL  = 0;
  
  public OfferwallSection(ISectionDataSource dataSource, BkActivity pActivity,
      IControllerTimer pTimeController, SectionListView.OnSectionItemEventListener pClickListener) {
    super(dataSource, pActivity, pTimeController, pClickListener);
  }
  
  @Override
  public void setupViewItem(View pView, SectionItem pItem) {
    if (pItem.isOfType(SectionCellView.class)) {
      final SectionCellView view = (SectionCellView) pView;
      switch (pItem.getSubType()) {
      case TYPE_OFFERWALL: {
        // The item object must be an Offerwall; any other type fails the cast.
        final Offerwall offerwall = (Offerwall) pItem.getObject();
        view.setLeftIcon(R.drawable.gold_icon);
        // The label comes from the offerwall itself, not from app resources.
        view.setPrimaryText(offerwall.label());
      }
      }
    }
  }
}

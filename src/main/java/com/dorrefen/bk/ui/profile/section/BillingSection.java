/*
 * Renders the rows of a gold purchase list: current balance, free gold, videos, and one row per
 * store product. Every row gets the gold icon first, then the subtype decides the text. Product
 * rows read their name and price from a ProductItem carried by the item, and show a spinner beside
 * the price while that product is pending.
 */
package com.dorrefen.bk.ui.profile.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.common.section.AbstractSection;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.view.IControllerTimer;
import com.dorrefen.bk.ui.view.SectionCellView;

public class BillingSection extends AbstractSection {

	/**
	 * Subtype values matched by setupViewItem; the data source must tag its items with these.
	 */
	public static final int TYPE_CURRENT_GOLD = 0;
	public static final int TYPE_EARN_GOLD = 1;
	public static final int TYPE_WATCH_VIDEO = 2;
	public static final int TYPE_ITEM = 4;

	public BillingSection(ISectionDataSource dataSource, BkActivity pActivity,
			IControllerTimer pTimeController,
			SectionListView.OnSectionItemEventListener pClickListener) {
		super(dataSource, pActivity, pTimeController, pClickListener);
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.ui.common.section.AbstractSection#setupViewItem(android.view.View, com.dorrefen.bk.ui.common.datasource.SectionItem)
	 */
	@Override
	public void setupViewItem(View pView, SectionItem pItem) {
		if (pItem.isOfType(SectionCellView.class)) {
			final SectionCellView view = (SectionCellView) pView;
			// Set before the switch, so the icon appears on every SectionCellView row, including
			// unknown subtypes.
			view.setLeftIcon(R.drawable.gold_icon);
			switch (pItem.getSubType()) {
			case TYPE_CURRENT_GOLD: {
				view.setPrimaryText(context.getString(R.string.gold));
				// The balance is read from the session player each time the row is bound.
				view.setRightText(String.valueOf(context.session
						.player.getGold()));
				break;
			}
			case TYPE_EARN_GOLD: {
				view.setPrimaryText(context.getString(R.string.free_gold));
				break;
			}
			case TYPE_WATCH_VIDEO: {
				view.setPrimaryText(context.getString(R.string.watch_videos));
				break;
			}
			case TYPE_ITEM: {
				final ProductItem product = (ProductItem) pItem.getObject();

				// A resource flag chooses between the product's display name and a text built from
				// its sort value.
				if (context.getResources().getBoolean(
						R.bool.use_display_name_for_products)) {
					view.setPrimaryText(product.getDisplayName());
				} else {
					// Use sort amount for products to clarify gold amount.
					view.setPrimaryText(product.getSort() != null ? product.getSort() + " " + context.getString(R.string.gold) : product.getDisplayName());
				}

				// The price is shown in both branches; pending only adds the spinner.
				if (product.isPending()) {
					view.setRightSpinnerAndRightText(R.anim.spinner,
							product.getPriceDisplay());
				} else {
					view.setRightText(product.getPriceDisplay());
				}
			}
			}
		}
	}
}

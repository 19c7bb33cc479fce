/*
 * Assembles the rows of a store page from a product list, a store-enabled flag and an optional
 * video offerwall, each set beforehand and each allowed to be null. A fixed kind 0 cell comes
 * first. Then, each after a separator, comes an offerwall cell when the context has any offerwalls
 * and a video cell when one is set. Next comes either a disabled-store header or the product
 * cells. A "no products" footer closes the list whenever the products are null or empty.
 */
package com.dorrefen.bk.ui.profile.datasource;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.server.BkServerIsStoreEnabled;
import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.store.item.ProductList;
import com.dorrefen.bk.ui.common.datasource.DefaultDataSource;
import com.dorrefen.bk.ui.common.datasource.ISectionDataSource;
import com.dorrefen.bk.ui.common.datasource.SectionItem;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.store.sponsorpay.Offerwall;

import java.util.ArrayList;

public class BillingDataSource extends DefaultDataSource {
    private ProductList mProducts;
    private BkServerIsStoreEnabled mStoreEnabled;
    /**
     * Null means no video offer; isVideoAvailable reports exactly this.
     */
    private Offerwall mVideoOfferwal;

    public BillingDataSource() {
    }

    public void setProducts(ProductList pProducts) {
        this.mProducts = pProducts;
    }

    public void setStoreEnabled(BkServerIsStoreEnabled pStoreEnabled) {
        this.mStoreEnabled = pStoreEnabled;
    }

    public void setVideoOfferwall(Offerwall pVideoOfferwall) {
        mVideoOfferwal = pVideoOfferwall;
    }

    public boolean isVideoAvailable() {
        return mVideoOfferwal != null;
    }

    @Override
    public ISectionDataSource generateSectionItemList(BkContext context, Controller controller) {
        mItemList = new ArrayList<SectionItem>();

        mItemList.add(new SectionItem(SectionCellView.class, null, false, 0));

        // The kind 1 cell carries no data and appears only when the context lists at least one
        // offerwall.
        if (!context.getOfferwalls().isEmpty()) {
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, null, 1));
        }

        if (mVideoOfferwal != null) {
            mItemList.add(SectionItem.createSeparatorItem());
            mItemList.add(new SectionItem(SectionCellView.class, mVideoOfferwal, 2));
        }

        // A disabled store takes precedence: only the server message is shown, as a header, and
        // the product cells are skipped even if products are set. A null flag counts as enabled.
        if (mStoreEnabled != null && !mStoreEnabled.enabled) {
            mItemList.add(SectionItem.createCategoryHeaderItem(mStoreEnabled.message));
        } else if (mProducts != null) {
            mItemList.add(SectionItem.createSeparatorItem());
            for (ProductItem itm : mProducts) {
                mItemList.add(new SectionItem(SectionCellView.class, itm, 4));
            }
        }

        // This is checked apart from the branch above, so a disabled store with no products shows
        // both its header and this footer.
        if (mProducts == null || mProducts.isEmpty()) {
            mItemList.add(SectionItem.createCategoryFooterItem(context.getString(R.string.no_products_available)));
        }

        return this;
    }
}

/*
 * Runs the gold shop screen: store products, an optional server check that the store is enabled,
 * and a video offerwall entry. update looks for an offerwall with video and asks it
 * asynchronously, with the answer arriving in videosAvailable. It also loads products only when
 * the screen is visible, billing is supported and no product list exists yet. After the products
 * are fetched, either the purchase-enabled plist is fetched and setup runs, or PRODUCTS observers
 * are notified. generateSectionList builds one BillingSection from the products, the store-enabled
 * state and the current video offerwall.
 */
package com.dorrefen.bk.ui.profile.controller;

import com.dd.plist.BinaryPropertyListParser;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.server.BkServerIsStoreEnabled;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionListView;
import com.dorrefen.bk.ui.profile.datasource.BillingDataSource;
import com.dorrefen.bk.ui.profile.section.BillingSection;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;
import com.dorrefen.store.sponsorpay.IOfferwallListener;
import com.dorrefen.store.sponsorpay.Offerwall;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BillingController extends ListViewController implements IOfferwallListener {
    private BillingDataSource mBillingDataSource;
    private BillingEventListener mEventListener;

    /**
     * Starts as a default object and is replaced only when the plist is parsed; if that fails, the
     * previous value stays and is passed to the data source.
     */
    private BkServerIsStoreEnabled mStoreEnabled = new BkServerIsStoreEnabled();
    private Offerwall mVideoOfferwall;

    @Override
    public void onCreate() {
        super.onCreate();
        isRequestingData = true;
        addNotificationType(Controller.OBSERVER_TYPE.PRODUCTS);
        setTitle(R.string.gold);
        mBillingDataSource = new BillingDataSource();
        // One listener instance handles clicks for every section this controller builds.
        mEventListener = new BillingEventListener(this);

        // Make sure to fetch the products from the store. We reset the item before.
        if (context().getStoreManager().getProducts() != null) {
            context().getStoreManager().getProducts().clear();
        }
    }

    private boolean isItemListEnabled() {
        return context().getResources().getBoolean(R.bool.shop_has_item_list);
    }

    @Override
    public void onStart() {
        context().getStoreManager().resetProducts();
        super.onStart();
    }

    /**
     * Load products ONLY if we didn't get them already.
     */
    @Override
    public void update() {
        // videoOfferwall available?
        for (Offerwall ow : context().getOfferwalls()) {

            // Only the first offerwall that offers video is used. Its answer arrives
            // asynchronously through videosAvailable, which is how this class listens as
            // IOfferwallListener.
            if (ow.hasShowVideo()) {
                mVideoOfferwall = ow;
                mVideoOfferwall.checkVideoAvailable(session().player.getId(), context().worlds
                        .getSelected().identifier, this);
                break;
            }
        }

        // Prevent update to call loadProducts() multiple times unnecessarily
        if (!isVisible() || !context().getStoreManager().isBillingSupported()
                || context().getStoreManager().getProducts() != null) {
            super.update();
        } else {
            loadProducts();
        }
    }

    private void checkPurchaseEnabled() {
        runNetworkTask(new NetworkTask() {

            @Override
            public void doNetwork() throws NetworkException, NetworkClientCommand {
                // Any exception while fetching or parsing is printed and swallowed; onPostExecute
                // still calls setup with whatever mStoreEnabled holds.
                try {
                    InputStream is = session().checkPurchaseEnabledPlist(context().getString(R.string.check_purchase_enabled_action));
                    mStoreEnabled = BkServerIsStoreEnabled.instantiateFromNSObject(BinaryPropertyListParser.parse(is));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                setup();
            }
        });
    }

    private void loadProducts() {
        if (isItemListEnabled()) {
            runNetworkTask(new NetworkTask() {

                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    context().getStoreManager().fetchProducts();
                }

                @Override
                public void onPostExecute() {
                    // The resource flag decides whether the server must confirm the store is
                    // enabled before the list is shown.
                    if (context().getResources().getBoolean(R.bool.check_purchase_enabled)) {
                        checkPurchaseEnabled();
                    } else {
                        context().session.notifyObservers(Controller.OBSERVER_TYPE.PRODUCTS);
                    }
                }
            });
        } else {
            // With the item list turned off, nothing is fetched and the section is built from
            // whatever products the store manager holds.
            context().session.notifyObservers(Controller.OBSERVER_TYPE.PRODUCTS);
        }
    }

    @Override
    protected void generateDataSourceList() {

    }

    @Override
    protected List<SectionListView> generateSectionList() {
        List<SectionListView> aSectionList = new ArrayList<>();
        // The product list may be null here, for example before loadProducts has finished; it is
        // passed to the data source as is.
        mBillingDataSource.setProducts(context().getStoreManager().getProducts());

        mBillingDataSource.setStoreEnabled(mStoreEnabled);
        mBillingDataSource.generateSectionItemList(context(), this);

        aSectionList.add(new BillingSection(mBillingDataSource, activity(), this, mEventListener));
        return aSectionList;
    }

    @Override
    public void videosAvailable(boolean videoAvailable) {
        // Observers are notified only when availability changes, so repeated checks with the same
        // answer do not cause a redraw.
        boolean lastState = mBillingDataSource.isVideoAvailable();
        if (videoAvailable) {
            mBillingDataSource.setVideoOfferwall(mVideoOfferwall);
        } else {
            mBillingDataSource.setVideoOfferwall(null);
        }
        if (lastState != videoAvailable) {
            session().notifyObservers(Controller.OBSERVER_TYPE.PRODUCTS);
        }
    }
}

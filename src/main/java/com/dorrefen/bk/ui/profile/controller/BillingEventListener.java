/*
 * Handles button clicks in the billing section, choosing the action from the item's subtype: 1
 * opens offers, 2 plays a video offer and 4 buys a gold product. A pending product is confirmed
 * with the server again in a network task. A fresh product either shows a price dialog built from
 * asynchronously fetched product info or goes straight to buyProduct. The method returns true only
 * for a button click on a SectionCellView item with one of these three subtypes.
 */
package com.dorrefen.bk.ui.profile.controller;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.IProductInfoListener;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.store.item.PriceInfo;
import com.dorrefen.bk.store.item.ProductInfo;
import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.ui.common.controller.DefaultSectionListener;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.SectionCellView;
import com.dorrefen.bk.util.ErrorMessages;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;
import com.dorrefen.store.sponsorpay.Offerwall;

public class BillingEventListener extends DefaultSectionListener {

    public BillingEventListener(ListViewController pController) {
        super(pController);
    }

    @Override
    public boolean onActionPerformed(SectionEvent pEvent) {
        boolean result = false;

        // Only SectionCellView items are handled, and only clicks that hit the item's button view;
        // anything else returns false.
        if (pEvent.getItem().isOfType(SectionCellView.class)) {
            SectionCellView sectionCellView = (SectionCellView) pEvent.getView();

            // Click on Button
            if (sectionCellView.isItemViewClicked(pEvent)) {

                BkServerWorld w;
                switch (pEvent.getItem().getSubType()) {

                case 1:
                    // show the offerwall directly if there is only one, else let the user choose
                    if (context.getOfferwalls().size() == 1) {
                        w = context.worlds.getSelected();
                        context.getOfferwalls().get(0).showOffers(context.session.player.getId(), w.identifier);
                    } else {
                        controller.parent().openController(OfferwallController.class, new Bundle());
                    }
                    result = true;
                    break;
                case 2:
                    // show video offers
                    Offerwall videoOfferwall = (Offerwall) pEvent.getItem().getObject();
                    w = context.worlds.getSelected();
                    videoOfferwall.showVideo(context.session.player.getId(), w.identifier);
                    result = true;
                    break;
                case 4:
                    // buy a product
                    final ProductItem item = (ProductItem) pEvent.getItem().getObject();
                    // If the item is pending, try to confirm the item with the server again
                    if (item.isPending()) {
                        controller.runNetworkTask(new NetworkTask() {
                            @Override
                            public void doNetwork() throws NetworkException, NetworkClientCommand {
                                try {
                                    context.getStoreManager().getBillingListener().showPurchasePending(item, true);
                                } catch (NetworkException e) {
                                    // A NetworkException whose message ErrorMessages knows is
                                    // rethrown as a NetworkClientCommand with that message; any
                                    // other is rethrown unchanged.
                                    if (ErrorMessages.getErrorMessage(e.getMessage(), context) != null) {
                                        throw new NetworkClientCommand(e.getMessage());
                                    }
                                    throw e;
                                }
                            }
                        });
                    } else if (context.getResources().getBoolean(R.bool.show_purchase_confirm_dialog)) {
                        // If we don't have a pending item, but a fresh item
                        // show price dialog
                        IProductInfoListener listener = new IProductInfoListener() {
                            @Override
                            public void onProductInfoAvailable(ProductInfo productInfo) {
                                PriceInfo pi;
                                // A non-empty forced-locale resource sets the currency used for
                                // the price; otherwise the currency of the store's product list is
                                // used.
                                if (!"".equals(context.getString(R.string.force_default_purchase_locale))) {
                                    // use the currency forced by the resources
                                    pi = productInfo.getPriceInfoByCurrency(
                                            context.getString(R.string.force_default_purchase_locale));
                                } else {
                                    // use the currency of the store products
                                    pi = productInfo.getPriceInfoByCurrency(
                                            context.getStoreManager().getProducts().getCurrency().getCurrencyCode()
                                    );
                                }

                                BkAlertDialog.Builder builder = new BkAlertDialog.Builder(controller.activity());
                                // The message gets the gold amount from the item's sort value,
                                // then the display price and currency; only the Yes button buys.
                                builder.setCancelable(true).setTitle(R.string.verify)
                                        .setMessage(context.getString(R.string.confirm_purchase,
                                                        item.getSort() + " " + context.getString(R.string.gold),
                                                        pi.getDisplayPrice(),
                                                        pi.getDisplayCurrency()
                                                ))
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                buyProduct(item);
                                                dialog.dismiss();
                                            }
                                        })
                                        .build()
                                        .show();
                            }

                            @Override
                            public void onFailure() {
                            }
                        };
                        context.getUpdateAndPurchaseInfo().getProductInfo(controller.activity(), item.getId(), listener);
                    } else {
                        buyProduct(item);
                    }

                    // The event counts as handled even though the purchase or dialog may still be
                    // pending asynchronously.
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void buyProduct(ProductItem pProduct) {
        // When billing is not supported the click does nothing and gives no feedback.
        if (context.getStoreManager().isBillingSupported()) {
            context.getStoreManager().buyProduct(pProduct);
        }
    }
}

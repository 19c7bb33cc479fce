package com.dorrefen.bk.googleplay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.android.vending.billing.InAppBillingService;
import com.dorrefen.bk.BKGooglePlayServices;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.googleplay.notification.GoogleNotificationManager;
import com.dorrefen.bk.store.StoreManager;
import com.dorrefen.bk.store.item.PriceInfo;
import com.dorrefen.bk.store.item.ProductInfo;
import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.store.item.ProductList;
import com.dorrefen.bk.store.item.VerifiedProductItem;
import com.dorrefen.bk.store.item.VerifiedProductItems;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.engine.net.IRunNetworkTask;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;
import com.dorrefen.tracking.achievement.AchievementManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Store manager for Google Play. Products come from the game server and are looked up in the
 * Play billing service; a product that is owned but not yet consumed is pending. A pending
 * purchase of the current player and world is verified with the game server and consumed.
 */
public class GooglePlayManager extends StoreManager {

	private static final String VERIFICATION_PATH = "/wa/StoreAction/verifyGoods";

	private InAppBillingService mBillingService;

	/**
	 * Owned purchases from the last products query, by product id.
	 */
	private Map<String, InAppBillingService.Purchase> mPurchases = new HashMap<String, InAppBillingService.Purchase>();

	private final Lock mVerificationLock = new ReentrantLock();

	public GooglePlayManager(Activity activity, IRunNetworkTask pNetworkRunner) {
		super(activity, pNetworkRunner);
	}

	/**
	 * Connects to the billing service and hands the advertising id to the registered listener.
	 */
	@Override
	public void onCreate() {
		mBillingService = new InAppBillingService();

		// The advertising id must not be read on the main thread.
		networkRunner.runNetworkTask(new NetworkTask() {
			private AdvertisingIdClient.Info mInfo;

			@Override
			public void doNetwork() {
				mInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
			}

			@Override
			public void onPostExecute() {
				if (mListener != null) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put(BKGooglePlayServices.KEY_ADVERTISING_ID, mInfo.getId());
					data.put(BKGooglePlayServices.KEY_IS_LIMITED, mInfo.isLimitAdTrackingEnabled());
					mListener.actionPerformed(data);
				}
			}
		}, false);
	}

	/**
	 * After login, purchases left unconsumed are settled.
	 */
	@Override
	public void onConnected() {
		if (isBillingSupported()) {
			billingListener.startBillingProcess();
		}
	}

	/**
	 * Runs in a network task. Pending purchases of the current player and world are verified, the
	 * others are shown to the player.
	 */
	@Override
	public void startBillingProcess() throws NetworkException {
		String comparablePayload = ProductItem.getComparablePayload(billingListener.getPayload());
		for (ProductItem item : fetchProducts()) {
			if (item.isPending()) {
				if (comparablePayload.equals(item.getComparablePayload())) {
					verifyPurchase(item, mPurchases.get(item.getId()));
				} else {
					billingListener.showPurchasePending(item, false);
				}
			}
		}
		((BkContext) activity.getApplicationContext()).session.notifyObservers(Controller.OBSERVER_TYPE.PRODUCTS);
	}

	private void verifyPurchase(ProductItem item, InAppBillingService.Purchase purchase) throws NetworkException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("purchaseData", purchase.purchaseData);
		params.put("dataSignature", purchase.signature);

		StoreManager.TYPE result;
		try {
			result = billingListener.verifyGoods(billingListener.getVerificationURL(VERIFICATION_PATH), params, mVerificationLock);
		} catch (NetworkException e) {
			throw e;
		} catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}

		switch (result) {
			case VERIFICITATION_SUCCESS:
				mBillingService.consume(purchase);
				item.setPending(false);
				VerifiedProductItem verifiedItem = new VerifiedProductItem();
				verifiedItem.productId = purchase.productId;
				verifiedItem.developerPayload = purchase.developerPayload;
				verifiedItem.purchaseData = purchase.purchaseData;
				verifiedItem.dataSignature = purchase.signature;
				VerifiedProductItems verifiedItems = new VerifiedProductItems();
				verifiedItems.add(verifiedItem);
				billingListener.purchaseSuccessful(verifiedItems);
				break;
			case VERIFIACTION_ALREADY_CREDITED:
				mBillingService.consume(purchase);
				item.setPending(false);
				billingListener.showPurchaseAlreadyCredited(item);
				break;
			default:
				// The purchase stays owned and pending, to be verified again later.
				billingListener.showVerificationError(item);
				break;
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean isBillingSupported() {
		return mBillingService != null && mBillingService.isBillingSupported();
	}

	/**
	 * A paid purchase is verified at once; a cancelled one changes nothing.
	 */
	@Override
	public void buyProduct(ProductItem product) {
		if (mBillingService.purchase(product.getId(), billingListener.getPayload()) != null) {
			billingListener.startBillingProcess();
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onResumeActivity() {

	}

	/**
	 * The billing service answers purchases directly, not through an activity result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean openMarketForApp(String pAppName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pAppName)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	@Override
	public String getHttpStoreLink(String pAppName) {
		return "https://play.google.com/store/apps/details?id=" + pAppName;
	}

	/**
	 * The game server's products that the store sells; those owned but not consumed are pending.
	 */
	@Override
	public ProductList fetchProducts() throws NetworkException {
		ProductList productList = billingListener.getRawProducts();
		productList.filterProductItems(activity);

		List<String> productIds = new ArrayList<String>();
		for (ProductItem item : productList) {
			productIds.add(item.getId());
		}
		mPurchases = mBillingService.queryProducts(productIds);
		Map<String, ProductInfo> productInfos = ((BkContext) activity.getApplicationContext()).getUpdateAndPurchaseInfo().getProductItems();
		for (ProductItem item : productList) {
			// The price in the store's currency, as the update plist lists it.
			PriceInfo priceInfo = productInfos.containsKey(item.getId()) ? productInfos.get(item.getId()).getPriceInfoByCurrency(productList.getCurrency().getCurrencyCode()) : null;
			if (priceInfo != null) {
				item.setPriceDisplay(priceInfo.getDisplayPrice() + " " + priceInfo.getDisplayCurrency());
			}
			InAppBillingService.Purchase purchase = mPurchases.get(item.getId());
			if (purchase != null) {
				item.setPending(true);
				item.setPayload(purchase.developerPayload);
			}
		}
		return (products = productList);
	}

	@Override
	public BkNotificationManager createNotificationManager() {
		return new GoogleNotificationManager(activity, networkRunner);
	}

	@Override
	public AchievementManager createAchievementManager() {
		return new GoogleAchievementManager(activity);
	}

	/**
	 * Opens the Play Store app's own store page.
	 */
	@Override
	public void installIAP() {
		openMarketForApp("com.android.vending");
	}
}

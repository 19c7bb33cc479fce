/*
 * Connects the store's billing callbacks to the game: it asks the game server through the session
 * to verify purchases and to list products, reports completed purchases to tracking, and shows
 * alert dialogs for each billing outcome. Server replies are binary property lists; any client
 * command or advertising setting they carry is applied before the result is read. getPayload
 * builds a JSON string naming the current player and world, and showPurchasePending compares it
 * with a pending item's payload to choose its message. Each dialog method posts its work through
 * runOnUiThread, so callers need not be on the UI thread.
 */
package com.dorrefen.bk.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dd.plist.BinaryPropertyListParser;
import com.google.gsonfixed.JsonObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.activity.IProductInfoListener;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.model.server.BkServerGood;
import com.dorrefen.bk.model.server.BkServerProductListWrapper;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.store.BillingListener;
import com.dorrefen.bk.store.StoreManager;
import com.dorrefen.bk.store.item.ProductInfo;
import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.store.item.ProductList;
import com.dorrefen.bk.store.item.VerifiedProductItem;
import com.dorrefen.bk.store.item.VerifiedProductItems;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;
import com.dorrefen.engine.parsing.BinaryPlistParser;
import com.dorrefen.tracking.Purchase;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class BkBillingHandler implements BillingListener
{

	/**
	 * State codes the server sends for each good in verifyGoods; a good whose state is neither
	 * pending nor already credited leaves the result at success.
	 */
	public static final int VERIFICATION_STATE_SUCCESS = 3;
	public static final int VERIFICATION_STATE_PENDING = 1;
	public static final int VERIFICATION_STATE_ALREADY_CREDITED = 2;

	/**
	 * Gives access to the app context, the session, resources and the UI thread for every
	 * callback.
	 */
	private final BkActivity activity;

	public BkBillingHandler(BkActivity a) {
		activity = a;
	}

	@Override
	public StoreManager.TYPE verifyGoods(String url, Map<String, String> formParams, Lock lock) throws Exception {
		// The condition belongs to the caller's lock, and Condition.signal below needs that lock
		// held, so it is taken before the request is made.
		Condition condition = lock.newCondition();
		lock.lock();
		
		StoreManager.TYPE result = StoreManager.TYPE.VERIFICATION_ERROR;

		InputStream in = activity.context().session.request(url, formParams);
		BkServerResponse response;
		try {
			response = BkServerResponse.instantiateFromNSObject(BinaryPropertyListParser.parse(in));

			if (response.clientCommand != null) {
				activity.context().session.handleClientCommand(response.clientCommand);
			}
			
			if(response.advCluster != null) {
				activity.context().getAdvertisingManagers().setEnabled(response.advCluster);
			}

			// An empty or missing goods list counts as already credited; otherwise the first good
			// that is pending or already credited decides, e.g. states [3, 1, 2] stop at the
			// second good and give VERIFICATION_ERROR.
			result = StoreManager.TYPE.VERIFICITATION_SUCCESS;
			if (response.Data.Goods == null || response.Data.Goods.length == 0) {
				result = StoreManager.TYPE.VERIFIACTION_ALREADY_CREDITED;
			} else {
				for (BkServerGood good : response.Data.Goods) {
					if (VERIFICATION_STATE_ALREADY_CREDITED == good.state) {
						result = StoreManager.TYPE.VERIFIACTION_ALREADY_CREDITED;
						break;
					}
					if (VERIFICATION_STATE_PENDING == good.state) {
						result = StoreManager.TYPE.VERIFICATION_ERROR;
						break;
					}
				}
			}
			condition.signal();
		} catch (Exception e) {
			// The exception is rethrown after printing so the caller still sees the failure; the
			// finally block releases the lock either way.
			e.printStackTrace();
			throw e;
		} finally {
			lock.unlock();
		}
		return result;

	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.store.BillingListener#verifyXML(java.lang.String, java.util.Map)
	 */
	@Override
	public StoreManager.TYPE verifyXML(String url, Map<String, String> formParams) throws Exception {

		// The reply is only read into an XML string, which is dropped, so success is returned
		// whenever the request and the read do not throw.
		InputStream in = activity.context().session.request(url, formParams);
		BinaryPlistParser.getReadableXMLString(in);
		return StoreManager.TYPE.VERIFICITATION_SUCCESS;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.store.BillingListener#purchaseSuccessful(com.dorrefen.bk.store.item.VerifiedProductItems)
	 */
	@Override
	public void purchaseSuccessful(final VerifiedProductItems vpi) {

		// The product price is looked up through a listener, and each item is tracked once, at its
		// tracking price or at 0 if the lookup fails.
		for (final VerifiedProductItem vp : vpi) {

			IProductInfoListener l = new IProductInfoListener() {

				@Override
				public void onProductInfoAvailable(ProductInfo info) {
					track(vp, info.getTrackingPrice());
				}

				@Override
				public void onFailure() {
					track(vp, 0);
				}

			};

			activity.context().getUpdateAndPurchaseInfo().getProductInfo(activity, vp.productId, l);

		}

		// The dialog needs at least one verified item and the show_purchase_succeed_dialog
		// resource flag set to true.
		if (!vpi.isEmpty() && activity.context().getResources().getBoolean(R.bool.show_purchase_succeed_dialog)) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new BkAlertDialog.Builder(activity)
						.setCancelable(false)
						.setTitle(activity.context().getString(R.string.gold))
						.setMessage(activity.context().getString(R.string.Gold_buy_successful))
						.setDismissButton(R.string.ok).build().show();
				}
			});
		}

		// Runs whether or not any item was verified, so observers refresh their session data after
		// every call.
		activity.context().session.fireSessionUpdate();

	}

	private void track(VerifiedProductItem vpi, double trackingPrice) {

		// When the support app is installed, a toast also shows the product, price and currency
		// that are about to be tracked.
		if (activity.context().isSupportAppInstalled()) {
			final VerifiedProductItem fvp = vpi;
			final double fTrackingPrice = trackingPrice;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "track purchase: '" + fvp.productId + "' tracking-price:" + fTrackingPrice
						+ " currency:" + ProductInfo.TRACKING_CURRENCY, Toast.LENGTH_LONG).show();
				}
			});
		}

		// The purchase data and signature travel with the tracking event, so the receiver can
		// check the purchase itself.
		activity.context().track(new Purchase(vpi.productId, trackingPrice, ProductInfo.TRACKING_CURRENCY, vpi.purchaseData, vpi.dataSignature));
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.store.BillingListener#getRawProducts()
	 */
	@Override
	public ProductList getRawProducts() throws NetworkException {
		BkServerProductListWrapper response;
		try {
			// The product list is asked for with no form parameters.
			InputStream in = activity.context().session.request("/wa/StoreAction/productArray", new HashMap<String, String>());
			response = BkServerProductListWrapper.instantiateFromNSObject(BinaryPropertyListParser.parse(in));
		} catch (NetworkException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		activity.context().session.handleClientCommand(response.clientCommand);
		return response.productArray;
	}

	/* (non-Javadoc)
	 * @see com.dorrefen.bk.store.BillingListener#restartApplication()
	 */
	@Override
	public void restartApplication() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String message = activity.getString(R.string.billing_not_supported_message);
				BkAlertDialog.Builder b = new BkAlertDialog.Builder(activity);
				// The dialog can be dismissed only when no forced update is pending.
				b.setCancelable(!activity.context().getUpdateAndPurchaseInfo().getForceUpdate());
				b.setNegativeButton(R.string.restart, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dialog.dismiss();
						// Relaunches the same intent with no animation: the transition is
						// overridden both before and after finish, and the intent carries
						// FLAG_ACTIVITY_NO_ANIMATION.
						Intent intent = activity.getIntent();
						activity.overridePendingTransition(0, 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						activity.finish();
						activity.overridePendingTransition(0, 0);
						activity.startActivity(intent);
					}
				});
				b.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dialog.dismiss();
					}

				});
				b.setMessage(message);
				b.setTitle(R.string.billing_not_supported_title);
				b.build().show();
			}
		});
	}

	@Override
	public void startBillingProcess() {
		// The store call runs as a network task; on a network failure the PRODUCTS observers are
		// told before the exception is rethrown, so product views can react.
		activity.runNetworkTask(new NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkClientCommand {
				try {
					activity.context().getStoreManager().startBillingProcess();
				} catch (NetworkException e) {
					activity.context().session.notifyObservers(Controller.OBSERVER_TYPE.PRODUCTS);
					throw e;
				}
			}
		});
	}

	@Override
	public String getPayload() {
		// The payload names the app version, device type, player and selected world;
		// showPurchasePending compares it with a stored purchase to see whether that purchase
		// belongs here.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("clientVersion", activity.context().getAppVersion());
		jsonObject.addProperty("deviceType", activity.context().accountManager.getDeviceType());
		jsonObject.addProperty("playerId", Integer.valueOf(activity.context().session.player.getId()));
		jsonObject.addProperty("playerName", activity.context().session.player.getNick());
		// Needs a selected world and a session player, as both are read without checks.
		jsonObject.addProperty("worldId", activity.context().worlds.getSelected().id);
		jsonObject.addProperty("worldName", activity.context().worlds.getSelected().name);
		return jsonObject.toString();
	}

	@Override
	public void showPurchasePending(final ProductItem item, final boolean onUserInteraction) throws NetworkException {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A matching payload means the pending purchase belongs to this player and world,
				// so the user is asked to log in to this world again; otherwise the message names
				// the item's world and player.
				if (item.getComparablePayload().equals(ProductItem.getComparablePayload(getPayload()))) {
					String message = activity.getString(R.string.relogin_to_this_world);
					BkAlertDialog.Builder b = new BkAlertDialog.Builder(activity);
					b.setCancelable(false);
					b.setDismissButton(R.string.ok);
					b.setMessage(message);
					b.setTitle(R.string.billing_not_supported_title);
					b.build().show();
				} else {
					String message = null;
					if (onUserInteraction) {
						// When the user tapped the item, the message leaves out the product name;
						// at login it adds it.
						message = activity.getString(R.string.purchase_not_consumed_on_item_clicked, item.getWorldName(), item.getPlayerName());
					} else {
						message = activity.getString(R.string.purchase_not_consumed_on_login, item.getWorldName(), item.getPlayerName(), item
							.getDisplayName());
					}
					BkAlertDialog.Builder b = new BkAlertDialog.Builder(activity);
					b.setCancelable(false);
					b.setDismissButton(R.string.ok);
					b.setMessage(message);
					b.setTitle(R.string.billing_not_supported_title);
					b.build().show();
				}

			}
		});

	}

	@Override
	public void showPurchaseAlreadyCredited(final ProductItem item) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String message = activity.getString(R.string.purchase_already_credited);
				BkAlertDialog.Builder b = new BkAlertDialog.Builder(activity);
				b.setCancelable(false);
				b.setDismissButton(R.string.ok);
				b.setMessage(message);
				b.setTitle(R.string.billing_not_supported_title);
				b.build().show();
			}
		});
	}

	@Override
	public void showVerificationError(final ProductItem item) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				String message = activity.getString(R.string.purchase_error, item.getDisplayName());
				BkAlertDialog.Builder b = new BkAlertDialog.Builder(activity);
				b.setCancelable(false);
				b.setDismissButton(R.string.ok);
				b.setMessage(message);
				b.setTitle(R.string.billing_not_supported_title);
				b.build().show();
			}
		});
	}

	@Override
	public String getVerificationURL(String serverAlias) {

		// The store_name string resource is passed as the shop token when building the URL.
		String shopToken = activity.context().getString(R.string.store_name);
		return activity.context().getUnitTestSupportApp().getVerificationURL(shopToken, serverAlias);
	}

	@Override
	public void onInstallIAP() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				BkAlertDialog.Builder b = new BkAlertDialog.Builder(activity);
				b.setCancelable(false);
				b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button starts the IAP installation; cancel just closes the
						// dialog.
						activity.context().getStoreManager().installIAP();
						dialog.dismiss();
					}
				});
				b.setTitle(activity.getString(R.string.billing_not_supported_title));
				b.setMessage(activity.getString(R.string.iap_not_found_content));
				b.build().show();
			}
		});
	}

	@Override
	public void onIAPError(final String message) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				BkAlertDialog.Builder b = new BkAlertDialog.Builder(activity);
				b.setCancelable(false);
				b.setDismissButton(R.string.ok);
				b.setTitle(activity.getString(R.string.billing_not_supported_title));
				// The caller's message is shown as is, under the fixed billing title.
				b.setMessage(message);
				b.build().show();
			}
		});
	}

}

/*
 * Reports sessions, game events, purchases and install referrals to MobileAppTracker. onCreate
 * initialises the SDK from string resources and stores the tracker and activity, which the event,
 * purchase, install and parameter methods then use, so it must run first; the start, stop and
 * destroy calls do nothing.
 */
package com.dorrefen.tracking.mat;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.dorrefen.scarytribes.R;
import com.dorrefen.tracking.GameEvent;
import com.dorrefen.tracking.Purchase;
import com.dorrefen.tracking.Tracker;

import java.util.Map;

public class MatTracker implements Tracker {
  private static final int QUANTITIY = 1;
  public static final String TAG = MatTracker.class.toString();

  private MobileAppTracker mTracker;
  private Activity mActivity;

  @Override
  public void onCreate(Activity activity) {
    mActivity = activity;
    MobileAppTracker.init(activity, activity.getString(R.string.mat_advertiser_id), activity.getString(R.string.mat_app_key));

    mTracker = MobileAppTracker.getInstance();

    mTracker.setSiteId(activity.getString(R.string.mat_side_id));

    mTracker.setReferralSources(activity);

    // The session is measured once, at creation, not on each onStart.
    mTracker.measureSession();
  }

  @Override
  public void onGameEvent(GameEvent ge) {
    mTracker.measureAction(ge.id);
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onPurchase(Purchase purchase) {
    mTracker.setCurrencyCode(purchase.currency.getCurrencyCode());

    // Quantity is fixed at 1 and purchase.value is passed as both unit price and revenue, so a
    // 4.99 purchase reports 4.99 for each.
    MATEventItem eventItem = new MATEventItem(purchase.id, QUANTITIY, purchase.value, purchase.value);
    mTracker.measureAction("in-app purchase", eventItem);

  }

  @Override
  public void onInstall(Intent intent) {

    new com.mobileapptracker.Tracker().onReceive(mActivity, intent);
  }

  @Override
  public void setParams(Map<String, Object> params) {
    // keys: AdId (String), Limited (Boolean)
    if (params != null && params.containsKey("AdId") && params.containsKey("Limited")) {
      // Null params or a missing key skip the call. The values must be a String and a Boolean, or
      // the casts below throw ClassCastException.
      Log.d(TAG, "setGoogleAdvertisingId:" + params.get("AdId") + " limited:" + params.get("Limited"));
      mTracker.setGoogleAdvertisingId((String) params.get("AdId"), (Boolean) params.get("Limited"));
    }
  }
}

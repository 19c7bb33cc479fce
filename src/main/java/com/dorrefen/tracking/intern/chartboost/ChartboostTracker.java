/*
 * Adapts the Chartboost SDK to the Tracker interface: onCreate starts a session with the app id
 * and signature read from string resources, and the start, stop and destroy calls forward to the
 * shared Chartboost instance with the stored activity. Parameters, game events, purchases and
 * installs are ignored.
 */
package com.dorrefen.tracking.intern.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.dorrefen.tracking.GameEvent;
import com.dorrefen.tracking.Purchase;
import com.dorrefen.tracking.intern.InternTracker;

import java.util.Map;

public class ChartboostTracker implements InternTracker {
  public static final String TAG = ChartboostTracker.class.toString();

  private Chartboost cb;
  private Activity activity;

  public void onCreate(Context context, Map<String, Object> params) {}

  @Override
  public void onCreate(Activity activity) {
    this.activity = activity;
    cb = Chartboost.sharedChartboost();

    String appId = activity.getString(R.string.chartboost_app_id);
    String appSignature = activity.getString(R.string.chartboost_app_signature);

    cb.onCreate(activity, appId, appSignature, null);
    cb.startSession();
  }

  /**
   * Requires onCreate first, since cb and activity are set only there; otherwise this throws a
   * NullPointerException.
   */
  @Override
  public void onStart() {
    cb.onStart(this.activity);
  }

  @Override
  public void onStop() {
    cb.onStop(this.activity);
  }

  @Override
  public void onDestroy() {
    cb.onDestroy(this.activity);
  }

  @Override
  public void setParams(Map<String, Object> params) {}

  @Override
  public void onGameEvent(GameEvent ge) {}

  @Override
  public void onPurchase(Purchase purchase) {}

  @Override
  public void onInstall(Intent intent) {}
}

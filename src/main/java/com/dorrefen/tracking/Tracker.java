package com.dorrefen.tracking;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public interface Tracker {

  // activity lifecycle calls

  void onCreate(Activity activity);
  /**
   * The trackers here use state set in onCreate, so onCreate must run first.
   */
  void onStop();
  void onStart();
  void onDestroy();

  // params can be null
  // keys: AdId (String), Limited (Boolean)
  void setParams(Map<String, Object> params);
  
  void onGameEvent(GameEvent ge);
  void onPurchase(Purchase purchase);
  void onInstall(Intent intent);

}

/*
 * StoreManager variant without store billing: purchase, market and lifecycle hooks do nothing.
 * Products come straight from the billing listener, and the notification and achievement managers
 * are default implementations.
 */
package com.dorrefen.bk.store;

import android.app.Activity;
import android.content.Intent;

import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.store.item.ProductList;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.bk.store.notification.DefaultNotificationManager;
import com.dorrefen.engine.net.IRunNetworkTask;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.tracking.achievement.AchievementManager;
import com.dorrefen.tracking.achievement.DefaultAchievementManager;

public class DefaultStoreManager extends StoreManager {

  public DefaultStoreManager(Activity activity, IRunNetworkTask pNetworkRunner) {
    super(activity, pNetworkRunner);
  }

  @Override
  public void onCreate() {

  }

  @Override
  public void onConnected() {

  }

  @Override
  public void startBillingProcess() throws NetworkException {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public boolean isBillingSupported() {
    // Reporting false tells callers that no in-app billing is available here.
    return false;
  }

  @Override
  public void buyProduct(ProductItem pProduct) {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onResumeActivity() {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public boolean openMarketForApp(final String pAppName) {
    // False signals that no market app was opened.
    return false;
  }

  public String getHttpStoreLink(final String pAppName) {
    return null;
  }

  public ProductList fetchProducts() throws NetworkException {
    // Needs a listener set through setBillingListener first, or this call fails. The fetched list
    // is cached in products for getProducts.
    return (products = billingListener.getRawProducts());
  }

  @Override
  public BkNotificationManager createNotificationManager() {
    // Runs from the StoreManager constructor, after activity and networkRunner are assigned but
    // before this class's constructor body.
    return new DefaultNotificationManager(activity, networkRunner);
  }

  @Override
  public AchievementManager createAchievementManager() {
    return new DefaultAchievementManager();
  }

  @Override
  public void installIAP() {

  }

}

package com.dorrefen.bk.store;

import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.store.item.ProductList;
import com.dorrefen.bk.store.item.VerifiedProductItems;
import com.dorrefen.engine.net.NetworkException;

import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * Callbacks a StoreManager uses to fetch products, verify receipts and report purchase results.
 */
@SuppressWarnings("SpellCheckingInspection")
public interface BillingListener {

  /**
   * Purchase canceled.
   */
  int STATE_CANCEL = -1;
  /**
   * Buy process.
   */
  int STATE_BUY_PRODUCT = 0;
  /**
   * Purchase finished.
   */
  int STATE_FINISHED_SUCCESFUL = 1;
  /**
   * Restart requested.
   */
  int STATE_RESTART = 2;

  /**
   * Called by DefaultStoreManager.fetchProducts, whose result is cached as the manager's products.
   */
  ProductList getRawProducts() throws NetworkException;

  /**
   * Start the in-app-purchase process.
   * @see #verifyXML(String, Map)
   */
  void startBillingProcess();

  /**
   * Verify a purchase receipt.
   * @param xmlResponse The receipt from store.
   * @param params The parameters used for verification.
   * @return The result of verification.
   */
  StoreManager.TYPE verifyXML(String xmlResponse, Map<String, String> params) throws Exception;

  String getPayload();

  /**
   * Verify a list of orders.
   * @param orders List of orders.
   * @param params Parameters for verification.
   * @param xmlSaveLock Lock guarding the save.
   * @return verification result.
   */
  StoreManager.TYPE verifyGoods(String orders, Map<String, String> params, Lock xmlSaveLock) throws Exception;

  void showPurchaseAlreadyCredited(final ProductItem p);

  void purchaseSuccessful(final VerifiedProductItems pProductItem);

  void showVerificationError(ProductItem p);

  /**
   * The flag tells whether the pending product is free. This call may throw NetworkException.
   */
  void showPurchasePending(final ProductItem pProduct, final boolean pIsFreeProduct) throws NetworkException;

  void restartApplication();

  void onInstallIAP();

  /**
   * Build url for purchase verification.
   */
  String getVerificationURL(String urlSuffix);

  void onIAPError(String message);

}

package com.dorrefen.bk.activity;

import com.dorrefen.bk.store.item.ProductInfo;

/**
 * This interface can be used to register for data loaded/ failure.
 *
 */
public interface IProductInfoListener {
  /**
   * Not called at all when the loaded products lack the requested id.
   */
  public abstract void onProductInfoAvailable(ProductInfo pProductInfo);

  public abstract void onFailure();
}

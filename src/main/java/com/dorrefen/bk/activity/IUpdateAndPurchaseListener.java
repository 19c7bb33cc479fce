package com.dorrefen.bk.activity;

/**
 * This interface can be used to register for data loaded/ failure.
 *
 */
public interface IUpdateAndPurchaseListener {
  public abstract void onDataLoaded();

  /**
   * Called once the attempt count passed to loadFromServer exceeds 3.
   */
  public abstract void onFailure();
}

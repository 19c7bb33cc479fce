/*
 * Plain holder for a server verification reply: info, error and the verified orders.
 */
package com.dorrefen.bk.store;

import com.dorrefen.bk.store.item.VerifiedProductItems;

public class ServerVerifiedProductItemsWrapper {

  public String info;
  public String error;
  public VerifiedProductItems orders;

}

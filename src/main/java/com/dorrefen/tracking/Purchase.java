package com.dorrefen.tracking;

import java.io.Serializable;
import java.util.Currency;

public class Purchase implements Serializable {
  /**
   * string ident used for measurement
   */
  public final String id;
  /**
   * real money price for the purchase
   */
  public final double value;
  /**
   * currency of the {@link #value}
   */
  public final Currency currency;
  
  /**
   * Raw store payload and its signature, stored as given; no tracker here reads them.
   */
  public final String purchaseData;
  public final String dataSignature;

  /**
   * Nothing is checked; MatTracker dereferences currency, so a null currency fails on purchase.
   */
  public Purchase(String id, double value, Currency currency, String purchaseData, String dataSignature) {
    this.id = id;
    this.value = value;
    this.currency = currency;
    this.purchaseData = purchaseData;
    this.dataSignature = dataSignature;
  }
}

package com.dorrefen.bk.store.item;

/**
 * Class for parameters returned by Inapp API verification.
 */
public class VerifiedProductItem {

    /**
     * The Product id.
     */
    public String productId;
    /**
     * The Purchase state.
     */
    public Integer purchaseState;
    /**
     * The Purchase time.
     */
    public Integer purchaseTime;
    /**
     * The Developer payload.
     */
    public String developerPayload;
    /**
     * The Notification id.
     */
    public String notificationId;
    /**
     * The Package name.
     */
    public String packageName;
    /**
     * The Order id.
     */
    public String orderId;
    /**
     * The Purchase data.
     */
    public String purchaseData;
    /**
     * The Data signature.
     */
    public String dataSignature;
}

package com.dorrefen.bk.store.notification;

/**
 * The type Push notification data.
 */
public class PushNotificationData {
    /**
     * regId can still be null if registration did not produce an id. The push bit holds the
     * PUSH_TYPE_ flags.
     */
    private final String regId;
    private final int mPushBit;

    /**
     * Instantiates a new Push notification data.
     *
     * @param regId     the reg id
     * @param pPushBit the push bit
     */
    public PushNotificationData(String regId, int pPushBit) {
        this.regId = regId;
        mPushBit = pPushBit;
    }

    /**
     * Gets reg id.
     *
     * @return the reg id
     */
    public String getRegId() {
        return regId;
    }

    /**
     * Gets push bit.
     *
     * @return the push bit
     */
    public int getPushBit() {
        return mPushBit;
    }
}

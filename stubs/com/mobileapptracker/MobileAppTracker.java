// Stand-in for the MobileAppTracker (MAT) SDK's MobileAppTracker: one shared tracker; nothing is
// measured or sent, so the settings it is given are not kept.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker sInstance;

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        sInstance = new MobileAppTracker();
    }

    /**
     * @return the tracker made by init, or null before it
     */
    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setSiteId(String siteId) {
    }

    public void setCurrencyCode(String currencyCode) {
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }

    public void measureAction(String eventName) {
    }

    public void measureAction(String eventName, MATEventItem eventItem) {
    }
}

// Stand-in for the MobileAppTracker (MAT) SDK's MobileAppTracker: one shared tracker; nothing is
// measured or sent, so the settings it is given are not kept; each call is logged to logcat
// (android.util.Log).
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker sInstance;

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        Log.d(TAG, "init " + advertiserId);
        sInstance = new MobileAppTracker();
    }

    /**
     * @return the tracker made by init, or null before it
     */
    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setSiteId(String siteId) {
        Log.d(TAG, "setSiteId " + siteId);
    }

    public void setCurrencyCode(String currencyCode) {
        Log.d(TAG, "setCurrencyCode " + currencyCode);
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        Log.d(TAG, "setGoogleAdvertisingId " + adId + " " + isLATEnabled);
    }

    public void setReferralSources(Activity activity) {
        Log.d(TAG, "setReferralSources");
    }

    public void measureSession() {
        Log.d(TAG, "measureSession");
    }

    public void measureAction(String eventName) {
        Log.d(TAG, "measureAction " + eventName);
    }

    public void measureAction(String eventName, MATEventItem eventItem) {
        Log.d(TAG, "measureAction " + eventName);
    }
}

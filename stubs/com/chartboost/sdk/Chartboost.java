// Stand-in for the Chartboost SDK's Chartboost: one shared instance; nothing is cached or shown,
// as when no ad is available; each call is logged to logcat (android.util.Log).
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static Chartboost sInstance;

    public static synchronized Chartboost sharedChartboost() {
        if (sInstance == null) {
            sInstance = new Chartboost();
        }
        return sInstance;
    }

    /**
     * The delegate (the SDK's ChartboostDelegate; callers pass null) gets no callbacks here.
     */
    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        Log.d(TAG, "onCreate " + appId);
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public void startSession() {
        Log.d(TAG, "startSession");
    }

    public void cacheInterstitial(String location) {
        Log.d(TAG, "cacheInterstitial " + location);
    }

    public void cacheMoreApps() {
        Log.d(TAG, "cacheMoreApps");
    }

    public void clearCache() {
        Log.d(TAG, "clearCache");
    }

    public void showInterstitial(String location) {
        Log.d(TAG, "showInterstitial " + location);
    }

    public void showMoreApps() {
        Log.d(TAG, "showMoreApps");
    }
}

// Stand-in for the Chartboost SDK's Chartboost: one shared instance; nothing is cached or shown,
// as when no ad is available.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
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
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void startSession() {
    }

    public void cacheInterstitial(String location) {
    }

    public void cacheMoreApps() {
    }

    public void clearCache() {
    }

    public void showInterstitial(String location) {
    }

    public void showMoreApps() {
    }
}

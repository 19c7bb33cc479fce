/*
 * Chartboost-backed manager that shows a main-menu interstitial and the More Games screen.
 * onCreate must run first: it sets the shared Chartboost instance, starts a session and caches
 * both, and every later call uses that instance. The enabled flag gates only the main-menu
 * interstitial. Toggling it clears the Chartboost cache or fills it again.
 */
package com.dorrefen.advertising.chartboost;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.dorrefen.advertising.base.AdvertisingManager;
import com.dorrefen.engine.bk.IGameActivity;

public class AdvertisingChartboostManagerComplete implements AdvertisingManager {

    private Chartboost cb;

    private boolean mEnabled;

    @Override
    public void onCreate(IGameActivity pActivity) {
        mEnabled = true;

        cb = Chartboost.sharedChartboost();
        String chartboostAppId = pActivity.getString(R.string.chartboost_app_id);
        String chartboostAppSignature = pActivity.getString(R.string.chartboost_app_signature);
        cb.onCreate(pActivity.getActivity(), chartboostAppId, chartboostAppSignature, null);
        cb.startSession();
        cb.cacheInterstitial(AdvertisingManager.LOCATION_MAIN_MENU);
        cb.cacheMoreApps();
    }

    @Override
    public void onEnteredInterstitialPointWithName(String pName) {
        // More Games still shows while disabled, because the enabled check sits only on the
        // main-menu branch; other names do nothing.
        if (pName.compareTo(AdvertisingManager.LOCATION_MAIN_MENU) == 0 && mEnabled) {
            Log.i(AdvertisingChartboostManager.class.toString(), "advertising chartboost '" + pName + "'");
            cb.showInterstitial(pName);
        } else if (pName.compareTo(LOCATION_SHOW_MORE_GAMES) == 0) {
            Log.i(AdvertisingChartboostManager.class.toString(), "advertising chartboost '" + pName + "'");
            cb.showMoreApps();
        }
    }

    @Override
    public void onDestroy(IGameActivity pActivity) {
        cb.onDestroy(pActivity.getActivity());
    }

    @Override
    public void setEnabled(boolean pEnable) {
        // Acts only on a real change: switching off clears the cache, and switching back on
        // re-caches what onCreate cached, so repeated calls with the same value do nothing.
        if (mEnabled != pEnable) {
            boolean wasEnabled = mEnabled;
            mEnabled = pEnable;
            if (wasEnabled) {
                cb.clearCache();
            } else {
                cb.cacheInterstitial(AdvertisingManager.LOCATION_MAIN_MENU);
                cb.cacheMoreApps();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }
}

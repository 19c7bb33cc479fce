/*
 * Drives the shared Chartboost instance for the More Games screen only. onCreate must run first,
 * because it sets that instance, starts a session and caches the screen. Entering the More Games
 * point then shows it. Other points are ignored, and setEnabled has no effect.
 */
package com.dorrefen.advertising.chartboost;

import com.chartboost.sdk.Chartboost;
import com.dorrefen.advertising.base.AdvertisingManager;
import com.dorrefen.engine.bk.IGameActivity;

public class AdvertisingChartboostManager implements AdvertisingManager {

    private Chartboost cb;

    @Override
    public void onCreate(IGameActivity pActivity) {
        cb = Chartboost.sharedChartboost();
        String chartboostAppId = pActivity.getString(R.string.chartboost_app_id);
        String chartboostAppSignature = pActivity.getString(R.string.chartboost_app_signature);
        cb.onCreate(pActivity.getActivity(), chartboostAppId, chartboostAppSignature, null);
        cb.startSession();
        cb.cacheMoreApps();
    }

    @Override
    public void onEnteredInterstitialPointWithName(String pName) {
        // compareTo returns zero only for an exact match, so any other name is ignored, and a null
        // name throws.
        if (pName.compareTo(LOCATION_SHOW_MORE_GAMES) == 0) {
            cb.showMoreApps();
        }
    }

    @Override
    public void onDestroy(IGameActivity pActivity) {
        cb.onDestroy(pActivity.getActivity());
    }

    @Override
    public void setEnabled(boolean pEnable) {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}

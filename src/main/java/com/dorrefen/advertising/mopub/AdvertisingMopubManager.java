/*
 * Shows MoPub interstitials at named game locations, with one interstitial per location and a
 * single shared gap between shown ads. rebuildInterstitials maps locations to ad unit ids by
 * device type, then creates each interstitial on the UI thread and starts loading it. MoPub
 * reports back through the listener callbacks, which find the location by identity and move it
 * through InterstitialStatus. Entering a location shows a ready ad or marks the location as the
 * single pending one, which onInterstitialLoaded shows when loading finishes. onCreate must come
 * first, because it stores the activity that the rebuild and cooldown checks use.
 */
package com.dorrefen.advertising.mopub;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.mopub.mobileads.InMobiInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.dorrefen.advertising.base.AdvertisingManager;
import com.dorrefen.engine.bk.IGameActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdvertisingMopubManager
        implements AdvertisingManager, MoPubInterstitial.InterstitialAdListener {

    private static final String TAG = AdvertisingMopubManager.class.toString();

    /**
     * 1000 * 60 * 10 = 600000 ms. One timestamp covers all locations, so an ad shown at one
     * location also blocks the others.
     */
    private static final long AD_COOLDOWN = 1000 * 60 * 10;// ten minutes

    private IGameActivity mActivity;

    private boolean mEnabled;

    /**
     * Both maps are keyed by location name and rebuilt together; the status map holds this class's
     * own record of each location's load progress.
     */
    private Map<String, MoPubInterstitial> mMoPubInterstitialMap;
    private Map<String, InterstitialStatus> mInterstitialStatusMap;

    /**
     * Zero lets the first check pass, because the current time minus zero is far above the
     * cooldown.
     */
    private long mLastShownAd = 0;

    @Override
    public void onCreate(IGameActivity pActivity) {
        mEnabled = true;
        mActivity = pActivity;

        InMobiInterstitial.inMobiAppId = pActivity.getString(R.string.inmobi_adv_property_id);

        AppLovinSdk.initializeSdk(mActivity.getContext());

        rebuildInterstitials();
    }

    @Override
    public void setEnabled(boolean pEnable) {
        if (mEnabled != pEnable) {
            boolean wasEnabled = mEnabled;
            mEnabled = pEnable;
            if (wasEnabled) {
                destroyInterstitials();
            } else {
                rebuildInterstitials();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void onEnteredInterstitialPointWithName(String pName) {
        // containsKey also rejects calls made before the UI-thread task has filled the maps, and
        // locations with no ad unit, such as Test when the support app is missing.
        if (mEnabled && mMoPubInterstitialMap.containsKey(pName) && !isAdCoolingDown(pName)) {
            InterstitialStatus aStatus = mInterstitialStatusMap.get(pName);
            Log.i(TAG, "Attempting to show interstitial '" + pName + "' with status '" + aStatus
                    .name() + "'");
            MoPubInterstitial anInterstitial = mMoPubInterstitialMap.get(pName);
            // A ready ad is marked NOT_LOADED before it is shown, so a later entry triggers a
            // fresh load if the dismiss callback did not start one.
            if (anInterstitial.isReady()) {
                mInterstitialStatusMap.put(pName, InterstitialStatus.NOT_LOADED);
                anInterstitial.show();
            } else {
                // If the ad is not ready and no load is running, start a load and mark the
                // location pending. If a load is already running, only mark it pending, so the
                // load callback shows it.
                if (aStatus != InterstitialStatus.LOADING &&
                        aStatus != InterstitialStatus.LOADING_AND_PENDING_TO_SHOW) {
                    setNextShowingAdd(pName);
                    anInterstitial.load();
                } else {
                    setNextShowingAdd(pName);
                }
            }
        }

    }

    @Override
    public void onDestroy(IGameActivity pActivity) {
        destroyInterstitials();
        mActivity = null;
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial aMoPubInterstitial) {
        String aLocation = findKeyForInterstitial(aMoPubInterstitial);
        if (aLocation != null) {
            Log.i(TAG, "Ad '" + aLocation + "' clicked");
        } else {
            Log.i(TAG, "Unknown Ad clicked (no location found for it)");
            // An interstitial that is not in the map gets its listener removed and is destroyed;
            // the other callbacks handle this case the same way.
            aMoPubInterstitial.setInterstitialAdListener(null);
            aMoPubInterstitial.destroy();
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial aMoPubInterstitial) {
        String aLocation = findKeyForInterstitial(aMoPubInterstitial);
        if (aLocation != null) {
            Log.i(TAG, "Ad '" + aLocation + "' dismissed");
            // No reload happens during the cooldown, so the first entry after the cooldown starts
            // the load.
            if (isAdCoolingDown(aLocation)) {
                mInterstitialStatusMap.put(aLocation, InterstitialStatus.NOT_LOADED);
            } else {
                mInterstitialStatusMap.put(aLocation, InterstitialStatus.LOADING);
                aMoPubInterstitial.load();
            }
        } else {
            Log.i(TAG, "Unknown Ad dismissed (no location found for it)");
            aMoPubInterstitial.setInterstitialAdListener(null);
            aMoPubInterstitial.destroy();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial aMoPubInterstitial,
                                     MoPubErrorCode pMoPubErrorCode) {
        String aLocation = findKeyForInterstitial(aMoPubInterstitial);
        if (aLocation != null) {
            Log.i(TAG, "Could not load '" + aLocation + "' with error " + pMoPubErrorCode.name());
            // A failed load is not retried here. NOT_LOADED also drops any pending show, and the
            // next entry at this location starts a new load.
            mInterstitialStatusMap.put(aLocation, InterstitialStatus.NOT_LOADED);
        } else {
            Log.i(TAG,
                    "Could not load an unkown Ad (no location found for it) with error " +
                            pMoPubErrorCode.name());
            aMoPubInterstitial.setInterstitialAdListener(null);
            aMoPubInterstitial.destroy();
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial aMoPubInterstitial) {
        String aLocation = findKeyForInterstitial(aMoPubInterstitial);
        if (aLocation != null) {
            Log.i(TAG, "Loaded '" + aLocation + "'");
            InterstitialStatus aPreviousStatus = mInterstitialStatusMap.get(aLocation);
            mInterstitialStatusMap.put(aLocation, InterstitialStatus.LOADED);
            // The pending show goes through the normal entry path, which checks enabled and the
            // cooldown again. A load that finishes during the cooldown stays LOADED and is not
            // shown.
            if (aPreviousStatus == InterstitialStatus.LOADING_AND_PENDING_TO_SHOW) {
                onEnteredInterstitialPointWithName(aLocation);
            }
        } else {
            Log.i(TAG, "Loaded an unkown Ad (no location found for it)");
            aMoPubInterstitial.setInterstitialAdListener(null);
            aMoPubInterstitial.destroy();
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial aMoPubInterstitial) {
        String aLocation = findKeyForInterstitial(aMoPubInterstitial);
        if (aLocation != null) {
            // Only shown ads from known locations start the shared cooldown.
            mLastShownAd = System.currentTimeMillis();
            Log.i(TAG, "Ad '" + aLocation + "' shown");
        } else {
            Log.i(TAG, "Unknown Ad shown (no location found for it)");
            aMoPubInterstitial.setInterstitialAdListener(null);
            aMoPubInterstitial.destroy();
        }
    }

    /**
     * Keeps at most one location pending: any earlier pending location falls back to LOADING. For
     * example, enter Map and then Castle while both load: when they finish, only Castle is shown.
     */
    private void setNextShowingAdd(String pName) {
        for (Map.Entry<String, AdvertisingMopubManager.InterstitialStatus> anEntry : mInterstitialStatusMap
                .entrySet()) {
            if (anEntry.getValue() == InterstitialStatus.LOADING_AND_PENDING_TO_SHOW) {
                anEntry.setValue(InterstitialStatus.LOADING);
            }
        }
        mInterstitialStatusMap.put(pName, InterstitialStatus.LOADING_AND_PENDING_TO_SHOW);
    }

    private void rebuildInterstitials() {
        if (mActivity == null) {
            Log.e(TAG, "Attempting to rebuild interstitials without an activity");
        } else {
            final Activity activity = mActivity.getActivity();

            final Map<String, String> anAdUnitMap = new HashMap<String, String>();

            Resources r = activity.getResources();
            // The is_tablet resource selects tablet or phone ad unit ids, and Test is added only
            // when the support app is installed.
            if (activity.getResources().getBoolean(R.bool.is_tablet)) {
                anAdUnitMap.put(LOCATION_CASTLE, r.getString(R.string.mopub_adv_castle_tablet));
                anAdUnitMap.put(LOCATION_MAP,    r.getString(R.string.mopub_adv_map_tablet));
                anAdUnitMap.put(LOCATION_MESSAGES, r.getString(R.string.mopub_adv_message_tablet));
                if (mActivity.getGameContext().isSupportAppInstalled()){
                	anAdUnitMap.put(LOCATION_TEST, r.getString(R.string.mopub_adv_test_tablet));
                }
            } else {
                anAdUnitMap.put(LOCATION_CASTLE, r.getString(R.string.mopub_adv_castle_phone));
                anAdUnitMap.put(LOCATION_MAP,    r.getString(R.string.mopub_adv_map_phone));
                anAdUnitMap.put(LOCATION_MESSAGES, r.getString(R.string.mopub_adv_message_phone));
                if (mActivity.getGameContext().isSupportAppInstalled()){
                	anAdUnitMap.put(LOCATION_TEST, r.getString(R.string.mopub_adv_test_phone));
                }
            }

            // Old interstitials lose their listener and are destroyed before the maps are replaced
            // with empty ones.
            destroyInterstitials();

            // These are concurrent maps because the runnable below fills them on the UI thread,
            // which may not be the caller's thread.
            mMoPubInterstitialMap = new ConcurrentHashMap<String, MoPubInterstitial>(anAdUnitMap.size());
            mInterstitialStatusMap = new ConcurrentHashMap<String, InterstitialStatus>(anAdUnitMap.size());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<String, String> anEntry : anAdUnitMap.entrySet()) {
                        MoPubInterstitial anInterstitial =
                                new MoPubInterstitial(activity, anEntry.getValue());
                        mMoPubInterstitialMap.put(anEntry.getKey(), anInterstitial);
                        mInterstitialStatusMap.put(anEntry.getKey(), InterstitialStatus.LOADING);

                        anInterstitial.setInterstitialAdListener(AdvertisingMopubManager.this);
                        anInterstitial.load();
                    }
                }
            });
        }
    }

    private void destroyInterstitials() {
        // Skips when nothing has been built yet. Otherwise the maps are emptied but kept, so later
        // lookups find no entries.
        if (mMoPubInterstitialMap != null && !mMoPubInterstitialMap.isEmpty()) {
            for (MoPubInterstitial anInterstitial : mMoPubInterstitialMap.values()) {
                anInterstitial.setInterstitialAdListener(null);
                anInterstitial.destroy();
            }
            mMoPubInterstitialMap.clear();
            mInterstitialStatusMap.clear();
        }
    }

    private String findKeyForInterstitial(MoPubInterstitial pInterstitial) {
        for (Map.Entry<String, MoPubInterstitial> anEntry : mMoPubInterstitialMap.entrySet()) {
            // Matches by reference, so only the exact stored instance yields its location.
            if (anEntry.getValue() == pInterstitial) {
                return anEntry.getKey();
            }
        }
        return null;
    }

    private boolean isAdCoolingDown(String pName) {
    	// Test skips the cooldown when the support app is installed. Every other location waits
    	// 600000 ms after the last shown ad: an ad shown at t=0 blocks entries until t=599999, and
    	// t=600000 is allowed.
    	if ((mActivity.getGameContext().isSupportAppInstalled() && LOCATION_TEST.compareTo(pName) == 0)) {
    		return false;
    	}else {
    		return System.currentTimeMillis() - mLastShownAd < AD_COOLDOWN;
    	}
    }

    /**
     * NOT_LOADED means no load is running, LOADING_AND_PENDING_TO_SHOW means a load whose
     * completion should show the ad, and LOADED means the ad has arrived.
     */
    private enum InterstitialStatus {
        NOT_LOADED,
        LOADING,
        LOADING_AND_PENDING_TO_SHOW,
        LOADED,
    }
}

// Stand-in for the MoPub SDK's MoPubInterstitial: no ad is ever available, so every load()
// answers the listener, later on the main thread, with onInterstitialFailed(NO_FILL). Each call is
// logged to logcat (android.util.Log).
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {
    private static final String TAG = "MoPub";

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener mListener;
    private boolean mDestroyed;

    /**
     * The ad unit id is not used: no ad server is asked.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        Log.d(TAG, "MoPubInterstitial " + adUnitId);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        Log.d(TAG, "setInterstitialAdListener");
        mListener = listener;
    }

    public void load() {
        Log.d(TAG, "load");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read on delivery, so one removed or destroyed meanwhile hears nothing.
                if (!mDestroyed && mListener != null) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        Log.d(TAG, "isReady");
        return false;
    }

    /**
     * Nothing is loaded, so nothing is shown.
     */
    public boolean show() {
        Log.d(TAG, "show");
        return false;
    }

    public void destroy() {
        Log.d(TAG, "destroy");
        mDestroyed = true;
        mListener = null;
    }
}

// Stand-in for the SponsorPay SDK's SponsorPayPublisher: the offer wall intent opens the stand-in
// OfferWallActivity (declared in the manifest); a video request answers, later on the main thread,
// that no offers are available. Each call is logged to logcat (android.util.Log).
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.mbe.SPBrandEngageRequestListener;

import java.util.HashMap;

public class SponsorPayPublisher {
    private static final String TAG = "SponsorPay";
    public static final String EXTRA_SHOULD_STAY_OPEN = "EXTRA_SHOULD_STAY_OPEN";
    public static final String EXTRA_CURRENCY_NAME = "EXTRA_CURRENCY_NAME";
    public static final String EXTRA_KEYS_VALUES_MAP = "EXTRA_KEYS_VALUES_MAP";

    public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen,
            String currencyName, HashMap<String, String> customParams) {
        Log.d(TAG, "getIntentForOfferWallActivity " + currencyName);
        Intent intent = new Intent(context, OfferWallActivity.class);
        intent.putExtra(EXTRA_SHOULD_STAY_OPEN, shouldStayOpen);
        intent.putExtra(EXTRA_CURRENCY_NAME, currencyName);
        intent.putExtra(EXTRA_KEYS_VALUES_MAP, customParams);
        return intent;
    }

    /**
     * @return true: the request was made
     */
    public static boolean getIntentForMBEActivity(String credentialsToken, Activity activity,
            final SPBrandEngageRequestListener listener, String currencyName,
            HashMap<String, String> customParams, SPCurrencyServerListener currencyListener) {
        Log.d(TAG, "getIntentForMBEActivity " + credentialsToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSPBrandEngageOffersNotAvailable();
            }
        });
        return true;
    }
}

// Stand-in for the SponsorPay SDK's SponsorPayLogger: the setting is not kept, as the SponsorPay
// stand-ins log their calls to logcat (android.util.Log) either way.
package com.sponsorpay.sdk.android.utils;

import android.util.Log;

public class SponsorPayLogger {
    /**
     * @return the setting asked for
     */
    public static boolean enableLogging(boolean enable) {
        Log.d("SponsorPay", "enableLogging " + enable);
        return enable;
    }
}

// Stand-in for the SponsorPay SDK's SponsorPayLogger: the SDK stand-in logs nothing either way.
package com.sponsorpay.sdk.android.utils;

public class SponsorPayLogger {
    /**
     * @return the setting asked for
     */
    public static boolean enableLogging(boolean enable) {
        return enable;
    }
}

// Stand-in for the SponsorPay SDK's SponsorPay: start() keeps the credentials it was given as the
// current ones; nothing is sent anywhere; the call is logged to logcat (android.util.Log).
package com.sponsorpay.sdk.android;

import android.app.Activity;
import android.util.Log;

import com.sponsorpay.sdk.android.credentials.SPCredentials;

public class SponsorPay {
    private static SPCredentials sCurrentCredentials;

    /**
     * @return the token of the credentials now current
     */
    public static String start(String appId, String userId, String securityToken, Activity activity) {
        Log.d("SponsorPay", "start " + appId + " " + userId);
        sCurrentCredentials = new SPCredentials(appId, userId, securityToken);
        return sCurrentCredentials.getCredentialsToken();
    }

    /**
     * @return the credentials of the last start(), or null before the first
     */
    public static SPCredentials getCurrentCredentials() {
        return sCurrentCredentials;
    }
}

// Stand-in for MoPub's InMobi interstitial adapter: only the app id the caller sets.
package com.mopub.mobileads;

public class InMobiInterstitial {
    public static String inMobiAppId;
}

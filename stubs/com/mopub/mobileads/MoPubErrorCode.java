// Stand-in for the MoPub SDK's MoPubErrorCode: the reason a load failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}

// Stand-in for the SponsorPay SDK's SPCredentials: the credentials of one app and user, named by a
// token made from the app id and the user id.
package com.sponsorpay.sdk.android.credentials;

public class SPCredentials {
    private final String mCredentialsToken;

    /**
     * The security token would sign requests to SponsorPay; none are sent here.
     */
    public SPCredentials(String appId, String userId, String securityToken) {
        mCredentialsToken = appId + "-" + userId;
    }

    public String getCredentialsToken() {
        return mCredentialsToken;
    }
}

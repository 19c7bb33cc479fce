// Stand-in for the SponsorPay SDK's CurrencyServerAbstractResponse. No currency server is asked
// here, so no response is ever made.
package com.sponsorpay.sdk.android.publisher.currency;

public abstract class CurrencyServerAbstractResponse {
    public abstract String getErrorMessage();
}

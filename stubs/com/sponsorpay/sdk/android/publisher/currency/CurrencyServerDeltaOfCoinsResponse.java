// Stand-in for the SponsorPay SDK's CurrencyServerDeltaOfCoinsResponse. No currency server is
// asked here, so no response is ever made.
package com.sponsorpay.sdk.android.publisher.currency;

public abstract class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {
    public abstract double getDeltaOfCoins();
}

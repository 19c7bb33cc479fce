/*
 * Adapts the SponsorPay SDK to the Offerwall contract, offering both an offer list and rewarded
 * videos. init must run first, because every other method reads the stored activity.
 * checkVideoAvailable starts the SDK and asks for a video intent, with this object as request
 * listener. The SDK answers through the three onSPBrandEngage callbacks, which cache or clear the
 * intent and tell the registered listener; showVideo later launches whatever intent is cached.
 */
package com.dorrefen.store.sponsorpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.credentials.SPCredentials;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.sdk.android.utils.SponsorPayLogger;

import java.util.HashMap;
import java.util.Locale;

public class Sponsorpay extends Offerwall implements SPBrandEngageRequestListener {

	private static final String TAG = Sponsorpay.class.toString();

  private Activity activity;
  /**
   * Video intent cached by the last availability answer; it is null until a video is reported, and
   * again after an error or an empty answer.
   */
  private Intent mIntent;
  /**
   * Extra parameters sent with each request, reused and overwritten on every call: the world id
   * under pub0 and the default locale's country under pub1.
   */
  private HashMap<String, String> data;
  private static final String KEY_WORLD_ID = "pub0";
  private static final String KEY_USER_LOCALE = "pub1";

  /**
   * Currency listener passed with video requests; it only logs the result, so coin deltas are not
   * credited here.
   */
  private SPCurrencyServerListener mVCSListener = new SPCurrencyServerListener() {
      @Override
      public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
          Log.e(TAG, "VCS error received - " + response.getErrorMessage());
      }

      @Override
      public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) {
          Log.d(TAG, "VCS coins received - " + response.getDeltaOfCoins());
      }
  };


  public Sponsorpay() {
    super(Type.WATCH_VIDEO);
    data = new HashMap<>();
  }

  @Override
  public void init(Activity activity) {
    this.activity = activity;
    SponsorPayLogger.enableLogging(true);
  }

  @Override
  public void showOffers(int userId, int worldId) {
    // The SDK is started again on each call, with the user id as a decimal string, so the current
    // user is passed before the offer wall opens.
    SponsorPay.start(activity.getString(R.string.sponsor_pay_video_mediation_app_id), "" + userId, activity.getString(R.string.sponsor_pay_video_mediation_security_token), activity);

    data.put(KEY_WORLD_ID, String.valueOf(worldId));
    data.put(KEY_USER_LOCALE, String.valueOf(Locale.getDefault().getCountry()));

    Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(activity.getApplicationContext(), true, null, data);

    // The fixed request code 255 marks this result when it returns to the activity.
    activity.startActivityForResult(offerWallIntent, 255);
  }

  @Override
  public String label() {
    return activity.getString(R.string.sponsorpay_label);
  }

  @Override
  public boolean hasShowOffer() {
    // Always true, so offers count as showable without asking the SDK.
    return true;
  }

  @Override
  public void onStart() {
	String flurryKey = activity.getString(R.string.flurry_api_key);
	FlurryAgent.onStartSession(activity, flurryKey);
  }

  @Override
  public void onStop() {
	FlurryAgent.onEndSession(activity);
  }

  @Override
  public boolean hasShowVideo() {
    // Always true, even when no intent is cached; in that case showVideo does nothing.
    return true;
  }

  @Override
  public void showVideo(int userId, int worldId) {
    // Without an earlier positive availability answer, mIntent is null and the call is ignored;
    // userId and worldId are not used.
    if (mIntent != null){
      activity.startActivity(mIntent);
    }
  }

  @Override
  public void onSPBrandEngageError(String errorMessage) {
      Log.d(TAG, "SPBrandEngage - an error occured:\n" + errorMessage);
      mIntent = null;
      if (offerwallListener != null){
        offerwallListener.videosAvailable(false);
      }
  }

  @Override
  public void onSPBrandEngageOffersAvailable(Intent intent) {
      Log.d(TAG, "SPBrandEngage - intent available");
      mIntent = intent;
      if (offerwallListener != null){
        offerwallListener.videosAvailable(true);
      }
  }

  @Override
  public void onSPBrandEngageOffersNotAvailable() {
      Log.d(TAG, "SPBrandEngage - no offers for the moment");
      mIntent = null;
      if (offerwallListener != null){
        offerwallListener.videosAvailable(false);
    	}
  }
  
  @Override
  public void checkVideoAvailable(int userId, int worldId, IOfferwallListener offerwallListener){
    // Replaces any earlier listener, so only this one receives the next callback, until
    // deregisterOfferwallListener clears it.
    super.offerwallListener = offerwallListener;

    Log.i(TAG, "check videos: appId:" + activity.getString(R.string.sponsor_pay_video_mediation_app_id) + " userId:" + userId);

    SponsorPay.start(activity.getString(R.string.sponsor_pay_video_mediation_app_id), "" + userId, activity.getString(R.string.sponsor_pay_video_mediation_security_token), activity);

    data.put(KEY_WORLD_ID, String.valueOf(worldId));
    data.put(KEY_USER_LOCALE, String.valueOf(Locale.getDefault().getCountry()));
    SPCredentials credential = SponsorPay.getCurrentCredentials();
    // When the SDK has no current credentials, no request is sent, so no callback fires and the
    // listener is never told.
    if (credential != null)
    	SponsorPayPublisher.getIntentForMBEActivity(credential.getCredentialsToken(), activity, this, null, data, mVCSListener);
  }

}

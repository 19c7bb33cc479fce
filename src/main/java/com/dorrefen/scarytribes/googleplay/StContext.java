/*
 * Application context for the Google Play build that registers its third-party plugins at
 * construction and names StActivity as the activity to launch.
 */
package com.dorrefen.scarytribes.googleplay;

import com.dorrefen.advertising.chartboost.AdvertisingChartboostManager;
import com.dorrefen.advertising.mopub.AdvertisingMopubManager;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.scarytribes.AbstractStContext;
import com.dorrefen.scarytribes.googleplay.activity.StActivity;
import com.dorrefen.store.sponsorpay.Sponsorpay;
import com.dorrefen.tracking.intern.chartboost.ChartboostTracker;

public class StContext extends AbstractStContext {

	/**
	 * Each list is filled once here, so a new tracker, offerwall or ad network is added in this
	 * constructor; the ad managers go in as MoPub, then Chartboost.
	 */
	public StContext() {
		// Init intern trackers
		getInternTrackers().add(new ChartboostTracker());

		// Init offerwalls
		getOfferwalls().add(new Sponsorpay());
		
		/* Init Advertising Manager */
		getAdvertisingManagers().add(new AdvertisingMopubManager());
		getAdvertisingManagers().add(new AdvertisingChartboostManager());
	}

	@Override
	public Class<? extends BkActivity> activityClass() {
		return StActivity.class;
	}

}

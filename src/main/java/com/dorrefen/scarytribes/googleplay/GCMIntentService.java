/*
 * Receives push-messaging callbacks for the game's Google Play build and routes them into the
 * shared framework. Incoming push bundles are parsed and shown as notifications that open
 * StActivity. Registration ids and errors go to the notification manager, reached through the
 * application context, which must be a BkContext or the cast fails.
 */
package com.dorrefen.scarytribes.googleplay;

import android.content.Context;
import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.googleplay.notification.BkGCMIntentService;
import com.dorrefen.bk.receiver.BkNotificationHandler;
import com.dorrefen.bk.receiver.BkNotificationParser;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.scarytribes.googleplay.activity.StActivity;

public class GCMIntentService extends BkGCMIntentService {
	@Override
	protected Class<? extends BkActivity> getMainActivityClass() {
		// Notifications built in showNotification open this activity when tapped.
		return StActivity.class;
	}

	/**
	 * Shows the message/type (parsed from the push bundle),
	 * will generate and show a notification in the notification center.
	 * @param pPushBundle
	 */
	@Override
	@SuppressWarnings({"deprecation"})
	public void showNotification(Context context, Bundle pPushBundle) {
		// Parsing comes first because the handler only takes the generated argument set, not the
		// raw push bundle.
		Bundle pushInfo = BkNotificationParser.determinePushContent(context, pPushBundle);
		
		BkNotificationHandler.showNotification(context, BkNotificationManager.generateArguments(pushInfo), getMainActivityClass());
	}
	
	/**
	 * registers the device on the game server.
	 */
	@Override
	public void registerOnGameServer(String registrationId) {
		((BkContext) getApplicationContext()).getStoreManager().getBkNotificationManager().onReceiveRegistrationId(registrationId);
	}

	@Override
	public void deregisterOnGameServer(String registrationId) {
		((BkContext) getApplicationContext()).getStoreManager().getBkNotificationManager().onReceiveRegistrationId(registrationId);
	}
	
	@Override
	public void onError() {
		((BkContext) getApplicationContext()).getStoreManager().getBkNotificationManager().onError();
	}
}

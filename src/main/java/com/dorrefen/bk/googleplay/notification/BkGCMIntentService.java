package com.dorrefen.bk.googleplay.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * This class manages the gcm-messages from the google-cloud-server.
 * 
 */
public abstract class BkGCMIntentService extends GCMBaseIntentService {

	// debugging
	public static final String TAG = BkGCMIntentService.class.toString();

	/**
	 * Registriere GameId am ServerServer.
	 * 
	 * @param regId
	 *            Id die vom Notification-Server erhalten wurde.
	 */
	public abstract void registerOnGameServer(String regId);

	/**
	 * Deregistriere GameId am ServerServer.
	 * 
	 * @param regId
	 *            Id die vom Notification-Server erhalten wurde.
	 */
	public abstract void deregisterOnGameServer(String regId);

	/**
	 * Get MainActivity-Class.
	 */
	protected abstract Class<? extends Activity> getMainActivityClass();

    /**
     * Show Statusbarnotification.
     *
     * @param pContext
     * @param pIntent
     */
	public abstract void showNotification(Context pContext, Bundle pIntent);
	
	/**
	 * Google PlayServices successfully registred.
	 */
	@Override
	public void onRegistered(Context context, String regId) {
		// The id comes from GCM; passing it to the subclass is what reports this device to the
		// game server.
		Log.i(TAG, "onRegistered: Id:" + regId);
		registerOnGameServer(regId);
	}

	/**
	 * Google PlayServices successfully UN-registred.
	 */
	@Override
	public void onUnregistered(Context context, String regId) {
		// Mirrors onRegistered: the subclass removes the id from the game server.
		Log.i(TAG, "onUnRegistered: Id:" + regId);
		deregisterOnGameServer(regId);
	}

	/**
	 * Handel incoming messages from GCM-Server.
	 * 
	 */
	@Override
	public void onMessage(Context context, Intent intent) {
		Log.i(TAG, "onMessage:");
		// getExtras returns null when the message carried no extras, and that null is handed to
		// showNotification as is.
		Bundle b = intent.getExtras();
		showNotification(context, b);
	}



    /**
	 * There is an error.
	 * 
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "inError Id:" + errorId);
        // Every GCM error id goes to the single no-arg onError that subclasses implement.
        onError();
	}

	/**
	 * A (n?) onRecoverableError-Error has occured
	 * 
	 */
	@Override
	public boolean onRecoverableError(Context context, String errorId) {
		// This always returns false, so the error goes to the callback instead of being retried.
		Log.i(TAG, "onRecoverableError: Id:" + errorId);

		// Propagate error post callback.
		return false;
	}

    /**
     * Error-Handling
     */
    public abstract void onError();
}

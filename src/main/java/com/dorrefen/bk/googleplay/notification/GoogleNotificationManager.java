/*
 * Registers or deregisters the device for Google Cloud Messaging push and turns the outcome into
 * request parameters. handlePushRegistration starts either deregisterPush or getRegistrationId,
 * then spins until the inherited currentStep field is no longer 0. The callbacks
 * onReceiveRegistrationId, onReceiveDeregistrationId and onError set it to 1 and leave their
 * result in regId, and so does getRegistrationId when an id is already stored. Finally
 * calculateParams writes regId and the push bitmap into the inherited params map.
 */
package com.dorrefen.bk.googleplay.notification;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.bk.store.notification.IPushNotificationResponse;
import com.dorrefen.bk.store.notification.PushNotificationData;
import com.dorrefen.engine.net.IRunNetworkTask;
import com.dorrefen.googleplay.R;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GoogleNotificationManager extends BkNotificationManager {

	public static String TAG = GoogleNotificationManager.class.toString();

	public GoogleNotificationManager(Activity activity, IRunNetworkTask networkRunner) {
		super(activity, networkRunner, Type.GOOGLE_PLAY);
	}

	/**
	 * Checks the availability of push notifications.
	 * 
	 * @param pApplicationContext
	 * @return true if push is available, otherwise false.
	 */
	@Override
	public boolean checkPushAvailable(Context pApplicationContext) {
		// Any Exception or Error thrown by the device check is logged and reported as false; only
		// a clean return gives true.
		try {
			GCMRegistrar.checkDevice(pApplicationContext);
			return true;
		} catch (Exception e) {
			Log.i(TAG,e.getMessage());
		} catch (Error e) {
			Log.i(TAG,e.getMessage());
		}
		return false;
	}

	/**
	 * Registriere Device for GoogleNotification
	 */
	@Override
	public void handlePushRegistration(IPushNotificationResponse networkListener, int pPushBit) {

		Lock lock = new ReentrantLock();
		Condition c = lock.newCondition();
		lock.lock();
		try {
			// A bit value of -1 means switch push off; any other value requests or reuses a
			// registration id.
			if(-1 == pPushBit)
				deregisterPush();
			else
				getRegistrationId();
			// wait until a callback has delivered a result
			while (currentStep == 0) {
            }
            c.signal();
		}  catch(IllegalMonitorStateException e)  {
			e.printStackTrace();
			// The failure report carries whatever regId holds at this point, and calculateParams
			// still runs afterwards.
			networkListener.onFailure(new PushNotificationData(regId, pPushBit));
		}finally {
		    lock.unlock();
		}
		calculateParams(pPushBit);
	}

    /**
	 * GET REGISTRATION ID
	 */
	private boolean getRegistrationId() {
		boolean register = true;

		// Cleared first so no earlier id survives if a later step throws.
		regId = null;

		Log.i(TAG,"Try to get register-id or egister device...");

		checkPushAvailable(activity.getApplicationContext());
		GCMRegistrar.checkManifest(activity);

		regId = GCMRegistrar.getRegistrationId(activity.getApplicationContext());

		// An empty stored id means the device is not yet registered; the id then arrives later
		// through onReceiveRegistrationId.
		if (regId.equals("")) {
			GCMRegistrar.register(activity.getApplicationContext(), activity.getString(R.string.gcm_sender_id));
			Log.i(TAG,"Register device..."+activity.getString(R.string.gcm_sender_id));
		} else {
            // No callback will come for a cached id, so the step is set here to end the wait in
            // handlePushRegistration.
            currentStep = 1;
			register = false;
			Log.i(TAG,"RegisterId: Already registered: " + regId);
		}

		return register;
	}

    /**
     * Deregister the device from push notifications.
     */
    private void deregisterPush() {
        try {
            checkPushAvailable(activity.getApplicationContext());
            GCMRegistrar.checkManifest(activity.getApplicationContext());
            GCMRegistrar.unregister(activity.getApplicationContext());
            Log.i(TAG, "Device unregistered!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * regId may be null here after deregistration or an error; the sound bitmap is always sent as
	 * 0.
	 */
	private void calculateParams(int pPushBit) {
		params.put("deviceToken", regId);
		params.put("notificationEnabledBitmap", String.valueOf(pPushBit));
		params.put("notificationSoundEnabledBitmap", "0");
	}

	/**
	 * Response of google push manager.
	 */
	@Override
	public void onReceiveRegistrationId(String regId) {
		this.regId = regId;
		currentStep = 1;
	}

	/**
	 * Delete Id from Server.
	 * 
	 */
	@Override
	public void onReceiveDeregistrationId() {
		regId = null;
		currentStep = 1;
	}

	/**
	 * Error on registration/deregistration or on google-push manager.
	 * 
	 */
	@Override
	public void onError() {
		regId = null;
		currentStep = 1;
	}
}

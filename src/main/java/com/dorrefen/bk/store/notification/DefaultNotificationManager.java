package com.dorrefen.bk.store.notification;

import android.app.Activity;
import android.content.Context;

import com.dorrefen.engine.net.IRunNetworkTask;

/**
 *  The class which is used as fallback in case that there is no config type for it.
 */
public class DefaultNotificationManager extends BkNotificationManager {

    /**
     * Instantiates a new Default notification manager.
     *
     * @param activity      the activity
     * @param networkRunner the network runner
     */
    public DefaultNotificationManager(Activity activity, IRunNetworkTask networkRunner) {
        // Sends device type code 0 as deviceTypeId.
        super(activity, networkRunner, Type.NONE);
    }

    /**
     * Always false, so updatePushNotification reports failure without any network call, and
     * handlePushRegistration is never reached.
     */
    @Override
    public boolean checkPushAvailable(Context applicationContext) {
        return false;
    }

    @Override
    public void onReceiveRegistrationId(String registrationId) {
    }

    @Override
    public void onReceiveDeregistrationId() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void handlePushRegistration(IPushNotificationResponse networkListener, int pPushBit) {

    }
}

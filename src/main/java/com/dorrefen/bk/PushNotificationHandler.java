package com.dorrefen.bk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.net.BkConnection;
import com.dorrefen.bk.store.notification.IPushNotificationResponse;
import com.dorrefen.bk.store.notification.PushNotificationData;
import com.dorrefen.bk.util.BkLog;

import java.net.URL;

/**
 * Receives store responses for push registration, persists them through BkContext and forwards
 * them to networkListener.
 */
public class PushNotificationHandler implements IPushNotificationResponse {

	public static final String KEY_SERVER_PUSH_BIT = "server-push-bit";
	public static final String KEY_SERVER_PUSH_REGISTRATION_ID = "server-push-registration-id";
	public static final String KEY_DEVICE_PUSH_REGISTRATION_ID = "device-push-registration-id";
	public static final String TAG = PushNotificationHandler.class.toString();
	private final SharedPreferences pref;
	private final BkContext context;
	private BkActivity activity;
	/**
	 * This component stores the old notification type. The stored type is saved
	 * again if the notification update fails.
	 */
	private int lastType;
	public IPushNotificationResponse networkListener;

	public PushNotificationHandler(BkContext context) {
		this.context = context;
		this.pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * This must be called before responses arrive for the activity to be passed on with saved
	 * settings.
	 */
	public void onCreate(BkActivity activity) {
		this.activity = activity;
	}

	public void setNetworkResponseListener(IPushNotificationResponse networkListener) {
		this.networkListener = networkListener;
	}

	/**
	 * Updates the notification configuration on the store server.
	 *
	 * @param pNewPushBit  The push configuration as bit.
	 * @param pLastPushBit The old push configuration
	 */
	public void updateNotificationSettings(int pNewPushBit, int pLastPushBit) {
		BkLog.i(TAG, "try to register to push-service");
		try {
			// The old bit is recorded before the request so onFailure can restore it. If the URL
			// or connection setup throws, no callback fires and the exception is only printed.
			this.lastType = pLastPushBit;
			BkConnection conn = new BkConnection(new URL(context.getHost()), context.getUserAgentArray());
			context.getStoreManager().getBkNotificationManager()
					.updatePushNotification(conn, this, pNewPushBit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listener method for store notifications responses, in case of failure.
	 */
	public void onFailure(PushNotificationData data) {
		BkLog.e(TAG, "register push notification type <" + data + "> onFailure");
		// Keeps the previous push bit without a registration id
		saveSettings(new PushNotificationData(null, lastType));

		if (networkListener != null) {
			networkListener.onFailure(data);
		}
	}

	/**
	 * Listener method for store notifications responses, in case of success.
	 *
	 * @param data The current push notifications data send from the store server.
	 */
	public void onSuccess(PushNotificationData data) {
		// Settings are saved before the listener is notified, so the listener reads the new
		// values.
		saveSettings(data);
		BkLog.i(TAG, "register push notification type <" + data + "> onSuccess");
		if (networkListener != null) {
			networkListener.onSuccess(data);
		}
	}

	/**
	 * Saves the current setting of the push-notification on the device
	 *
	 * @param data The push-data set
	 */
	public void saveSettings(PushNotificationData data) {
		context.setDevicePushRegistrationId(data.getRegId());
		// activity stays null until onCreate(BkActivity) has been called.
		context.setServerPushRegistrationData(data.getRegId(), data.getPushBit(), activity);

	}

	/**
	 * Resets the push configuration.
	 */
	public void resetPushSettings() {
		context.setDevicePushRegistrationId(null);
		// -1 is the no-notifications value, matching getNotificationType with both flags false.
		context.setServerPushRegistrationData(null, -1, activity);
		BkLog.i(TAG, "resetUnitAndResourceSelection push notification settings");
	}

	/**
	 * Returns the push-notification bit flag related to the given parameters
	 *
	 * @param new_message {@code true} if the push notifications for new messages are active
	 * @param attack      {@code true} if the push notifications for attacks are active
	 * @return the bit flag related to the push-notification type
	 */
	public static int getNotificationType(boolean new_message, boolean attack) {
		// Attack is 1, new message 2, both 3; neither gives -1, not 0. For example, (true, false)
		// gives 2.
		int newType = -1;
		if (new_message && attack) {
			newType = 3;
		} else if (attack) {
			newType = 1;
		} else if (new_message) {
			newType = 2;
		}
		return newType;
	}

	/**
	 * Checks if the user receives an attack notification on the smartphone
	 *
	 * @return boolean {@code true} if the attack notification is enabled.
	 */
	public boolean isPushAttackEnabled() {
		// Exact values are compared instead of testing bits, so the unset value -1 yields false.
		return (context.getServerPushBit() == 3 || context.getServerPushBit() == 1);
	}

	/**
	 * Checks if the user receives an new message notification on the smartphone
	 *
	 * @return boolean {@code true} if the new message notification is enabled.
	 */
	public boolean isPushNewMessageEnabled() {
		return (context.getServerPushBit() == 3 || context.getServerPushBit() == 2);
	}

}

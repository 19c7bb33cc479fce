/*
 * Registers this device for push notifications with the game server and finds the platform's
 * default notification text colours, leaving the platform-specific steps to subclasses. The
 * constructor runs the colour probe at once. setUserParameter must be called before
 * updatePushNotification, because the network task posts the params map it fills.
 * updatePushNotification asks the subclass whether push is available, then runs a task through
 * networkRunner that resets currentStep, calls the subclass registration hook, posts to
 * setDeviceToken and parses the binary property list answer. The listener hears success only when
 * a response was parsed and it carries no client command. The static generateArguments helpers
 * turn notification fields into a string map.
 */
package com.dorrefen.bk.store.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSObject;
import com.dorrefen.engine.net.Connection;
import com.dorrefen.engine.net.IRunNetworkTask;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;
import com.dorrefen.engine.net.RequestResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Base abstract class for NotificationManager controls.
 */
public abstract class BkNotificationManager {

    /**
     * Keys shared by the Bundle reader and the map builder, so a map built here can be read back
     * with the same names.
     */
    public static final String KEY_WORLD_NAME = "worldName";
    public static final String KEY_HABITAT_NAME = "habitatName";
    public static final String KEY_NOTIFICATION_TYPE = "type";
    public static final String KEY_NOTIFICATION_MESSAGE = "message";
    public static final String KEY_NOTIFICATION_MESSAGE_TITLE = "messageTitle";
    public static final String KEY_NOTIFICATION_MESSAGE_TYPE = "messageType";
    public static final String KEY_PARAMS = "messageArgs";

    public static final int KEY_TYPE_ATTACK = 0;
    public static final int KEY_TYPE_NEW_MESSAGE = 1;
    public static final int KEY_TYPE_FREE_MESSAGE = 2;

    // Pushbits
    public static final int PUSH_TYPE_ATTACK = 0b01;
    public static final int PUSH_TYPE_MSG = 0b10;
    /**
     * The push types are bit flags: PUSH_TYPE_MSG_ATTACK is PUSH_TYPE_ATTACK | PUSH_TYPE_MSG (0b01
     * | 0b10 = 0b11), so each kind can be tested on its own with &.
     */
    public static final int PUSH_TYPE_MSG_ATTACK = 0b11;

    /**
     * The constant TYPE_NO_PUSH.
     */
    public static final int TYPE_NO_PUSH = -1;

    /**
     * The constant STEP_RESPONSE_RECEIVED.
     */
    public static final int STEP_RESPONSE_RECEIVED = 0b1;
    /**
     * The constant STEP_WAITING_FOR_RESPONSE.
     */
    public static final int STEP_WAITING_FOR_RESPONSE = 0b0;

    /**
     * Declared volatile, so a write made inside the network task is seen by other threads that
     * read it.
     */
    protected volatile int currentStep = STEP_WAITING_FOR_RESPONSE;
    protected Activity activity;
    protected Map<String, String> params;
    protected String regId;
    protected IRunNetworkTask networkRunner;
    /**
     * Its code is sent to the server as deviceTypeId.
     */
    private final Type type;
    /**
     * Notification title color resolved for the current device.
     */
    private Integer notificationTitleColor;
    /**
     * Notification content color resolved for the current device
     */
    private Integer notificationContentColor;
    /**
     * Marker texts put into a sample notification; recurseGroup finds the title and content
     * TextViews by exact equality with these strings.
     */
    private final String titleText = "TITLE";
    private final String contentText = "CONTENT";

    /**
     * Instantiates a new Bk notification manager.
     *
     * @param activity      the activity
     * @param networkRunner the network runner
     * @param type          the device type
     */
    public BkNotificationManager(Activity activity, IRunNetworkTask networkRunner, Type type) {
        this.activity = activity;
        this.networkRunner = networkRunner;
        this.type = type;

        // The colour probe needs activity to be set, so it runs after the fields are assigned.
        determineNotificationStyle();
    }

    /**
     * Sets user parameter.
     *
     * @param params the params
     */
    public void setUserParameter(Map<String, String> params) {
        // The caller's map is kept by reference and gains two entries, so it must be mutable; a
        // null map fails on the first put.
        this.params = params;

        this.params.put("PropertyListVersion", Connection.PLIST_VERSION);
        this.params.put("deviceTypeId", String.valueOf(type.code));
    }

    /**
     * Update push notification.
     *
     * @param connection           the connection
     * @param networkListener      the network listener
     * @param pPushBit the push bit
     */
    public void updatePushNotification(final Connection connection,
                                       final IPushNotificationResponse networkListener,
                                       final int pPushBit) {

        // When push is unavailable, failure is reported at once with the current regId, which may
        // still be null, and no request is made.
        if (checkPushAvailable(activity.getApplicationContext())) {
            networkRunner.runNetworkTask(new NetworkTask() {
                RequestResponse response;

                @Override
                public void doNetwork() throws NetworkException, NetworkClientCommand {
                    currentStep = STEP_WAITING_FOR_RESPONSE;

                    // The subclass hook runs inside the task, before the setDeviceToken post.
                    handlePushRegistration(networkListener, pPushBit);

                    try {
                        // Request answer is binary property list
                        NSObject dictionary = BinaryPropertyListParser.parse(
                                connection.post("/wa/NotificationAction/setDeviceToken", params));
                        // Any network or parse exception is caught and printed, leaving response
                        // null; onPostExecute then reports failure.
                        response = RequestResponse.instantiateFromNSObject(dictionary);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPostExecute() {
                    if (response != null) {
                        // A parsed response that carries a client command still counts as failure.
                        if (response.clientCommand == null) {
                            networkListener.onSuccess(new PushNotificationData(regId, pPushBit));
                        } else {
                            networkListener.onFailure(new PushNotificationData(regId, pPushBit));
                        }
                    } else {
                        networkListener.onFailure(new PushNotificationData(regId, pPushBit));
                    }
                }
            }, true);
        } else {
            networkListener.onFailure(new PushNotificationData(regId, pPushBit));
        }
    }

    /**
     * Resolve registration ID for this push type.
     *
     * @param networkListener      the network listener
     * @param pPushBit the push bit
     */
    public abstract void handlePushRegistration(IPushNotificationResponse networkListener, final int pPushBit);

    /**
     * Check push available.
     *
     * @param applicationContext the application context
     * @return the boolean
     */
    public abstract boolean checkPushAvailable(Context applicationContext);

    /**
     * On receive registration id.
     *
     * @param registrationId the registration id
     */
    public abstract void onReceiveRegistrationId(String registrationId);

    /**
     * On receive deregistration id.
     */
    public abstract void onReceiveDeregistrationId();

    /**
     * On error.
     */
    public abstract void onError();

    /**
     * Gets notification title color.
     *
     * @return the notification title color
     */
    public Integer getNotificationTitleColor() {
        return this.notificationTitleColor;
    }

    /**
     * Gets notification content color.
     *
     * @return the notification content color
     */
    public Integer getNotificationContentColor() {
        return this.notificationContentColor;
    }

    private void determineNotificationStyle() {
        // Probes only while one of the colours is still unknown.
        if ((notificationTitleColor == null) || (notificationContentColor == null)) {
            try {
                Notification ntf = new Notification();
                // Any exception while building or inflating the sample is caught, so both colours
                // can stay null and their getters can return null.
                ntf.setLatestEventInfo(activity.getApplicationContext(), titleText, contentText, null);
                LinearLayout group = new LinearLayout(activity);
                // The sample's RemoteViews are inflated into a throwaway layout to get real
                // TextViews with the platform styling; removeAllViews afterwards drops them.
                ViewGroup event = (ViewGroup) ntf.contentView.apply(activity.getApplicationContext(), group);
                recurseGroup(event);
                group.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first search that returns true once both colours are known, which also stops the outer
     * calls. For example, if the title sits in a nested group and the content comes later at the
     * top level, the nested call returns false after setting only the title, and the loop goes on
     * until the content is found.
     */
    private boolean recurseGroup(ViewGroup gp) {
        final int count = gp.getChildCount();
        for (int i = 0; i < count; i++) {
            if (gp.getChildAt(i) instanceof TextView) {
                final TextView text = (TextView) gp.getChildAt(i);
                String szText = text.getText().toString();
                if (titleText.equals(szText)) {
                    notificationTitleColor = text.getTextColors().getDefaultColor();
                }
                if (contentText.equals(szText)) {
                    notificationContentColor = text.getTextColors().getDefaultColor();
                }

                if ((notificationTitleColor != null) && (notificationContentColor != null)) {
                    return true;
                }
            } else if (gp.getChildAt(i) instanceof ViewGroup) {
                if (recurseGroup((ViewGroup) gp.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Map<String, String> generateArguments(Bundle pBundle) {
        // Bundle.getInt gives 0 when the key is missing, and 0 equals KEY_TYPE_ATTACK; missing
        // strings come back null and are stored as null values.
        int type = pBundle.getInt(KEY_NOTIFICATION_TYPE);
        String message_title = pBundle.getString(KEY_NOTIFICATION_MESSAGE_TITLE);
        String message = pBundle.getString(KEY_NOTIFICATION_MESSAGE);
        String worldName = pBundle.getString(KEY_WORLD_NAME);
        String habitatName = pBundle.getString(KEY_HABITAT_NAME);
        return generateArguments(type, message_title, message, worldName, habitatName);
    }


    /**
     * Helper function for generating the argument map
     */
    public static Map<String, String> generateArguments(int type, String messageTitle, String message, String worldName, String habitatName) {
        Map<String, String> map = new HashMap<>();
        // The type is stored as a decimal string, so 1 becomes "1".
        map.put(KEY_NOTIFICATION_TYPE, String.valueOf(type));
        map.put(KEY_NOTIFICATION_MESSAGE_TITLE, messageTitle);
        map.put(KEY_NOTIFICATION_MESSAGE, message);
        map.put(KEY_WORLD_NAME, worldName);
        map.put(KEY_HABITAT_NAME, habitatName);
        return map;
    }

    /**
     * Each constant's code is set explicitly rather than taken from its position, so reordering
     * the constants does not change the deviceTypeId that is sent.
     */
    public enum Type {
        NONE(0),
        IOS(1),
        @Deprecated
        GOOGLE_PLAY_LEGACY(2),
        WEB(3),
        GOOGLE_PLAY(4),
        AMAZON(5);

        public final int code;

        Type(int code) {
            this.code = code;
        }
    }
}

package com.dorrefen.bk.store.notification;

/**
 * The public interface for callbacks on Push notification operations.
 */
public interface IPushNotificationResponse {
    /**
     * On success.
     *
     * @param data the data
     */
    void onSuccess(PushNotificationData data);

    /**
     * On failure.
     *
     * @param data the data
     */
    void onFailure(PushNotificationData data);
}

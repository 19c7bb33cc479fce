// Stand-in for the GCM client library's GCMRegistrar: registration makes an id on the device,
// keeps it in SharedPreferences and hands it to the app's GCMIntentService as GCM would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    /**
     * Every device can use this stand-in, so this never throws.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Nothing is checked; the manifest must declare GCMBroadcastReceiver and the GCMIntentService.
     */
    public static void checkManifest(Context context) {
    }

    /**
     * @return the registration id, or "" when the device is not registered
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = "gcm-" + UUID.randomUUID();
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        startIntentService(context, intent);
    }

    /**
     * Answers with onUnregistered and the id given up ("" when there was none).
     */
    public static void unregister(Context context) {
        String regId = getRegistrationId(context);
        getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, regId);
        startIntentService(context, intent);
    }

    /**
     * Starts the app's service, <package name>.GCMIntentService, with the intent.
     */
    static void startIntentService(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

// Stand-in for the Crashlytics SDK's Crashlytics: nothing is reported; log lines and exceptions go
// to android.util.Log, and so do the other calls (custom keys are not kept).
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.d(TAG, "start");
    }

    /**
     * msg may be null (e.g. an exception's message); android.util.Log refuses null messages.
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, "setInt " + key + "=" + value);
    }

    public static void setDouble(String key, double value) {
        Log.d(TAG, "setDouble " + key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, "setBool " + key + "=" + value);
    }

    public static void setFloat(String key, float value) {
        Log.d(TAG, "setFloat " + key + "=" + value);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "setString " + key + "=" + value);
    }

    public static void setLong(String key, long value) {
        Log.d(TAG, "setLong " + key + "=" + value);
    }
}

/*
 * Static logging helpers with the same method shapes as android.util.Log, plus key names and
 * setters that attach custom values to Crashlytics crash reports. Callers can use it in place of
 * Log without changes.
 */
package com.dorrefen.bk.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logging wrapper: verbose, debug and info output is discarded,
 * warnings and errors are forwarded to Crashlytics.
 */
public class BkLog {

    /**
     * Key names meant for the setCustomKey methods below.
     */
    public static final String SERVER_LAST_REQUEST = "server_last_request";
    public static final String SERVER_VERSION = "server_version";
    
    public static final String DEVICE_SPEC_SCREEN = "screen_device_spec";
    public static final String DEVICE_SPEC_MEMORY = "memory_device_spec";
    public static final String DEVICE_MEMORY_THRESHOLD = "memory_threshold_bytes";
    
    
    public static final String ALLIANCE_MEMBERS = "alliance_members";
    public static final String PLAYER_ID = "player_id";
    public static final String PLAYER_NUMBER_OF_CASTLES = "player_number_of_castles";
    public static final String WORLD_ID = "world_id";
    
    
    /**
     * Every logging method returns 0, whatever is logged, so the return value carries no meaning.
     */
    public static int v(String tag, String msg) {
        return 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return 0;
    }

    public static int d(String tag, String msg) {
        return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return 0;
    }

    public static int i(String tag, String msg) {
        return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return 0;
    }

    /**
     * The tag is not used; only the message goes to the Crashlytics log.
     */
    public static int w(String tag, String msg) {
        Crashlytics.log(msg);
        return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        Crashlytics.log(msg);
        Crashlytics.logException(tr);
        return 0;
    }

    public static int w(String tag, Throwable tr) {
        Crashlytics.logException(tr);
        return 0;
    }

    /**
     * Error calls pass the ERROR priority and the tag along with the message.
     */
    public static int e(String tag, String msg) {
        Crashlytics.log(Log.ERROR, tag, msg);
        return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        Crashlytics.log(Log.ERROR, tag, msg);  
        Crashlytics.logException(tr);
        return 0;
    }

    /**
     * Delegates to Log so callers can still format stack traces.
     */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * Each setCustomKey method stores one typed key-value pair with Crashlytics, using the key
     * names above.
     */
    public static void setCustomKeyInt(String key, int value)
    {
        Crashlytics.setInt(key, value);
    }
    
    public static void setCustomKeyDouble(String key, double value)
    {
        Crashlytics.setDouble(key, value);
    }
    
    public static void setCustomKeyBool(String key, boolean value)
    {
        Crashlytics.setBool(key, value);
    }
    
    public static void setCustomKeyFloat(String key, float value)
    {
        Crashlytics.setFloat(key, value);
    }
    
    public static void setCustomKeyString(String key, String value)
    {
        Crashlytics.setString(key, value);
    }
    
    public static void setCustomKeyLong(String key, long value)
    {
        Crashlytics.setLong(key, value);
    }
}

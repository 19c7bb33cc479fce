// Stand-in for the Facebook SDK 3.x Settings: the stand-in has no SDK logging, so this does nothing.
package com.facebook;

public final class Settings {

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}

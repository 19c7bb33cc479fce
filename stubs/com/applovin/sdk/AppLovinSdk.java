// Stand-in for the AppLovin SDK's AppLovinSdk: initializing is only logged to logcat (android.util.Log).
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
        Log.d("AppLovin", "initializeSdk");
    }
}

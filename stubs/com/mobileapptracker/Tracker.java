// Stand-in for the MobileAppTracker (MAT) SDK's Tracker, its install-referrer receiver: the referrer
// is not recorded, as nothing is measured; the call is logged to logcat (android.util.Log).
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MobileAppTracker", "onReceive " + intent);
    }
}

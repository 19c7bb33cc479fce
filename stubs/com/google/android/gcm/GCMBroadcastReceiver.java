// Stand-in for the GCM client library's GCMBroadcastReceiver (declared in the manifest): hands each
// GCM intent it receives (e.g. com.google.android.c2dm.intent.RECEIVE) to the app's
// GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        GCMRegistrar.startIntentService(context, new Intent(intent));
    }
}

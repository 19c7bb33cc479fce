// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: keeps an active Session; the other lifecycle
// calls have nothing to do, as the stand-in signs in without a login activity.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity mActivity;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(mActivity));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for the Facebook SDK 3.x Session: signs the user in locally. The user id is made once per
// install (SharedPreferences "facebook_standin") and the access token is "fbtoken-<userId>".
// State changes are posted to the registered callbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private List<String> mPermissions = new ArrayList<String>();
        private StatusCallback mCallback;

        /**
         * The activity is ignored, because no login screen is started from it.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;
        private StatusCallback mCallback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    private static Session sActiveSession;

    private final Context mContext;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;

    public Session(Context context) {
        mContext = context;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(mPermissions);
    }

    /**
     * This is always empty, since every permission asked for is granted at once. The SDK lists the
     * permissions the user declined in its login dialog.
     */
    public List<String> getDeclinedPermissions() {
        return new ArrayList<String>();
    }

    public void openForRead(OpenRequest request) {
        if (request.mCallback != null) {
            mCallbacks.add(request.mCallback);
        }
        mPermissions.addAll(request.mPermissions);
        mAccessToken = "fbtoken-" + userId();
        setState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (request.mCallback != null) {
            mCallbacks.add(request.mCallback);
        }
        mPermissions.addAll(request.mPermissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mPermissions.clear();
        setState(SessionState.CLOSED);
    }

    /**
     * The callbacks are read when the posted call runs, so a callback removed in the meantime is
     * not called.
     */
    private void setState(final SessionState state) {
        mState = state;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
                    if (mCallbacks.contains(callback)) {
                        callback.call(Session.this, state, null);
                    }
                }
            }
        });
    }

    private String userId() {
        SharedPreferences prefs = mContext.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + (long) (Math.random() * 900000000000000L));
            prefs.edit().putString("userId", userId).commit();
        }
        return userId;
    }
}

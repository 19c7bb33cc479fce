// Stand-in for Google Play services' GoogleApiClient: connecting succeeds at once, as for a player
// who is signed in to the device's Google account.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean mConnected;

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}

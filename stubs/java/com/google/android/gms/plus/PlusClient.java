// Stand-in for the plus service client. connect() signs in at once: onConnected arrives afterwards
// on the main thread.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private boolean mConnected;

    private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /** Sign-in here never fails, so the failure listener is not kept; scopes need no consent. */
    public static class Builder {
        private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener listener) {
            mCallbacks = callbacks;
        }

        public Builder setScopes(String... scopes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(mCallbacks);
        }
    }

    public void connect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                mCallbacks.onConnected(null);
            }
        });
    }

    /** Also drops a sign-in that has not answered yet. */
    public void disconnect() {
        mHandler.removeCallbacksAndMessages(null);
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}

// Stand-in for what the games and plus clients share: connect() signs in at once, and onConnected
// arrives afterwards on the main thread. A sign-in here never fails.
package com.google.android.gms.common;

import android.os.Handler;
import android.os.Looper;

public abstract class SignInClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private boolean mConnected;

    protected SignInClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        mCallbacks = callbacks;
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

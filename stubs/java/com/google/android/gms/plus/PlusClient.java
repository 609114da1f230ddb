// Stand-in for the plus service client: it only signs in (see SignInClient).
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.SignInClient;

public class PlusClient extends SignInClient {
    private PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        super(callbacks);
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
}

package com.velvovan.DCPortableGameClient;

import android.content.Context;

/**
 * Holds the context the SDK configuration is read from. The application context is kept, so the
 * activity that sets it is not held after it finishes.
 */
public class GalnofenConfig {
    private static Context s_context = null;

    public static void setContext(Context context) {
        // context must not be null, since getApplicationContext is called on it directly.
        s_context = context.getApplicationContext();
    }
}

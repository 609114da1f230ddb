// Stand-in for the plus app check: whether the Google+ app is installed, and a plain dialog that
// says it is missing.
package com.google.android.gms.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlusUtil {
    static final String PLUS_PACKAGE = "com.google.android.apps.plus";
    private static final int APP_MISSING = 1;

    /** 0 when the app is installed, else an error code for getErrorDialog. */
    public static int checkGooglePlusApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLUS_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return APP_MISSING;
        }
    }

    /** A message and an OK button; the stand-in offers no install, so requestCode is not used. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("The Google+ app is not installed (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

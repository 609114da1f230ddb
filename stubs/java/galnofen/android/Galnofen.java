// Stand-in for the Galnofen SDK's entry point: the game passes on its activity lifecycle and
// registers the object that receives every SDK callback. This stand-in only keeps what it is given.
package galnofen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Galnofen {
    private static Activity sActivity;
    private static Object sCallback;

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        sActivity = activity;
    }

    public static void onStart(Activity activity) {
        sActivity = activity;
    }

    public static void onRestart(Activity activity) {
        sActivity = activity;
    }

    public static void onResume(Activity activity) {
        sActivity = activity;
    }

    public static void onPause(Activity activity) {
        sActivity = activity;
    }

    public static void onStop(Activity activity) {
        sActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sActivity = activity;
    }

    public static void setCallback(Object callback) {
        sCallback = callback;
    }
}

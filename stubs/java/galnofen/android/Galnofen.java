// Stand-in for the Galnofen SDK's entry point: the game passes on its activity lifecycle and
// registers the object that receives every SDK callback. This stand-in keeps the
// activity and the callbacks object; the other lifecycle calls have nothing to do here.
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
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void setCallback(Object callback) {
        sCallback = callback;
    }
}

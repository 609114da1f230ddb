package galnofen.android.cppwrapper;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity the SDK wrapper works on. Only a weak reference is kept, so a finished
 * activity can be collected.
 */
public class GalnofenWrapper {
    private static WeakReference<Activity> s_activityref = null;

    public static void setActivityRef(Activity activity) {
        // This replaces any earlier activity, and get() gives null once the activity is collected.
        s_activityref = new WeakReference<Activity>(activity);
    }
}

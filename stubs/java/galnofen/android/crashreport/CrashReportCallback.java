// Stand-in for the Galnofen SDK's crash report callback.
package galnofen.android.crashreport;

public interface CrashReportCallback {
    void onPreviousCrashDetect();
}

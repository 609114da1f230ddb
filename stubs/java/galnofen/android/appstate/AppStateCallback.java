// Stand-in for the Galnofen SDK's app state (cloud save) callback.
package galnofen.android.appstate;

public interface AppStateCallback {
    void onAppStateBackupComplete(String owner);

    void onAppStateBackupFail(String owner, AppStateException exc);

    void onAppStateConflict(String owner, AppStateConflict conflict);

    void onAppStateRestoreComplete(String owner);

    void onAppStateRestoreFail(String owner, AppStateException exc);
}

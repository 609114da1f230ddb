// Stand-in for the Galnofen SDK's notice of a newer app version.
package galnofen.android.appversioncheck;

public class NewAppVersion {
    private final boolean criticalUpdate;

    public NewAppVersion(boolean criticalUpdate) {
        this.criticalUpdate = criticalUpdate;
    }

    public boolean isCriticalUpdate() {
        return criticalUpdate;
    }
}

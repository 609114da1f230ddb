// Stand-in for the Galnofen SDK's app state conflict: the other device's saved state.
package galnofen.android.appstate;

import java.util.Date;

public class AppStateConflict {
    private final String deviceName;
    private final Date lastModified;

    public AppStateConflict(String deviceName, Date lastModified) {
        this.deviceName = deviceName;
        this.lastModified = lastModified;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Date getLastModified() {
        return lastModified;
    }
}

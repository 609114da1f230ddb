// Stand-in for the Galnofen SDK's app state backup/restore failure.
package galnofen.android.appstate;

import galnofen.android.GalnofenException;

public class AppStateException extends GalnofenException {
    public AppStateException(String message) {
        super(message);
    }
}

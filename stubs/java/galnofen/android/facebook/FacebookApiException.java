// Stand-in for the Galnofen SDK's Facebook API call failure.
package galnofen.android.facebook;

import galnofen.android.GalnofenException;

public class FacebookApiException extends GalnofenException {
    public FacebookApiException(String message) {
        super(message);
    }
}

// Stand-in for the Galnofen SDK's Facebook dialog callback.
package galnofen.android.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public interface FacebookDialogCallback {
    void onFacebookDialogCancel(JSONObject cargo);

    void onFacebookDialogFail(Exception exc, JSONObject cargo);

    void onFacebookDialogResponse(Bundle response, JSONObject cargo);
}

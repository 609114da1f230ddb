// Stand-in for the Galnofen SDK's Facebook API call callback.
package galnofen.android.facebook;

import java.util.Map;

import org.json.JSONObject;

public interface FacebookApiCallback {
    void onFacebookApiResponse(Map<String, Object> response, JSONObject cargo);

    void onFacebookApiFail(FacebookApiException exc, JSONObject cargo);
}

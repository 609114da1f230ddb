// Stand-in for the Galnofen SDK's Facebook sign-in session callback.
package galnofen.android.facebook;

public interface FacebookSessionCallback {
    void onFacebookCancelLogin();

    void onFacebookSessionFail(Exception exc);

    void onFacebookLogin();

    void onFacebookLogout();
}

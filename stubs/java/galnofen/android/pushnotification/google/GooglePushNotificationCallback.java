// Stand-in for the Galnofen SDK's push registration callback.
package galnofen.android.pushnotification.google;

public interface GooglePushNotificationCallback {
    void onGooglePushRegister(String registrationId);

    void onGooglePushRegistrationFail(GooglePushRegistrationException exc);

    void onGooglePushUnregister(String registrationId);
}

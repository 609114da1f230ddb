// Stand-in for the Galnofen SDK's network status change callback.
package galnofen.android.network;

public interface NetworkStatusChangeCallback {
    void onNetworkStatusChange(NetworkStatus status);
}

// Stand-in for the Galnofen SDK's network status; the game reads nothing from it.
package galnofen.android.network;

public class NetworkStatus {
    public NetworkStatus() {
    }
}

// Stand-in for the Galnofen SDK's push message; the game reads nothing from it.
package galnofen.android.pushnotification;

public class PushMessage {
    public PushMessage() {
    }
}

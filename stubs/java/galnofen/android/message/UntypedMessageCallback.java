// Stand-in for the Galnofen SDK's untyped message callback.
package galnofen.android.message;

public interface UntypedMessageCallback {
    void onUntypedMessageReceive(Message msg);
}

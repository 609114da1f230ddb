// Stand-in for the Galnofen SDK's base exception, passed to failure callbacks.
package galnofen.android;

public class GalnofenException extends Exception {
    public GalnofenException(String message) {
        super(message);
    }
}

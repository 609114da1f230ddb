// Stand-in for the Galnofen SDK's in-app message, with its optional text.
package galnofen.android.message;

public class Message {
    private final String text;

    public Message(String text) {
        this.text = text;
    }

    /** The message text, or defaultText when it has none. */
    public String getText(String defaultText) {
        return text != null ? text : defaultText;
    }
}

// Stand-in for the Galnofen SDK's takeover event, with its cargo.
package galnofen.android.takeover;

import org.json.JSONObject;

public class TakeoverEvent {
    private final JSONObject cargo;

    public TakeoverEvent(JSONObject cargo) {
        this.cargo = cargo;
    }

    public JSONObject getCargo() {
        return cargo;
    }
}

// Stand-in for the Galnofen SDK's banner ad event: its cargo and the banner size the game picks.
package galnofen.android.bannerad;

import org.json.JSONObject;

public class BannerAdEvent {
    private final JSONObject cargo;
    private BannerSize bannerSize;

    public BannerAdEvent(JSONObject cargo) {
        this.cargo = cargo;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }
}

// Stand-in for the Galnofen SDK's loaded banner ad: a plain placeholder view in a solid colour.
package galnofen.android.bannerad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class BannerAdResponse {
    private final View bannerAdView;

    public BannerAdResponse(Context context) {
        bannerAdView = new View(context);
        bannerAdView.setBackgroundColor(Color.DKGRAY);
    }

    public View getBannerAdView() {
        return bannerAdView;
    }
}

// Stand-in for the Galnofen SDK's banner ad callback.
package galnofen.android.bannerad;

import galnofen.android.GalnofenException;

public interface BannerAdCallback {
    void onBannerAdDismiss(BannerAdEvent adEvent);

    void onBannerAdFail(BannerAdEvent adEvent, GalnofenException adException);

    void onBannerAdInit(BannerAdEvent adEvent);

    void onBannerAdLoad(BannerAdEvent adEvent, BannerAdResponse adResponse);
}

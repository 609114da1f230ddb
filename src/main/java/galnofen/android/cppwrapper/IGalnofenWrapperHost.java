package galnofen.android.cppwrapper;

import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

/**
 * The activity that hosts SDK views. GalnofenCallbacks hands it loaded takeovers and banner ads
 * before native code hears of them.
 */
public interface IGalnofenWrapperHost {
    /** Returns true if the host shows the takeover itself, false to have the built-in view shown. */
    boolean onTakeoverLoad(TakeoverEvent evt, TakeoverResponse resp);

    /** Places the loaded banner ad view. */
    void onBannerAdLoad(BannerAdEvent adEvent, BannerAdResponse adResponse);
}

// Stand-in for the Galnofen SDK's takeover (full-screen ad) callback.
package galnofen.android.takeover;

import galnofen.android.GalnofenException;

public interface TakeoverCallback {
    void onTakeoverRequestStart(TakeoverEvent evt);

    void onTakeoverLoad(TakeoverEvent evt, TakeoverResponse resp);

    void onTakeoverFail(TakeoverEvent evt, GalnofenException exc);

    void onTakeoverDismiss(TakeoverEvent evt);

    void onTakeoverRequestEnd(TakeoverEvent evt);
}

// Stand-in for the Galnofen SDK's API call listener.
package galnofen.android.core.api;

import galnofen.android.GalnofenException;

import java.util.List;

public interface ApiListener {
    void apiFailed(Api api, List<GalnofenException> excs);

    void apiSuccess(Api api);
}

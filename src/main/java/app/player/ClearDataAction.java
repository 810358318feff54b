/*
 * Router action that stops the shared auto-play fragment holder and always returns null, so the
 * route yields no result object.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class ClearDataAction implements Action {
    @Override
    @Nullable
    public Object act(RouteRequest2 request) {
        return clearData(request);
    }

    @Nullable
    public String clearData(RouteRequest2 request) {
        AutoPlayFragmentHolder.getInstance().stop();
        return null;
    }
}

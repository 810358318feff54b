/*
 * Router action that answers true only when overlay drawing is already allowed; otherwise it
 * starts the permission request and answers false.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class FloatVideoCheckAction implements Action<Boolean> {
    @Override
    public Boolean act(RouteRequest2 request) {
        return ensureFloatVideoEnabled(request);
    }

    public Boolean ensureFloatVideoEnabled(RouteRequest2 request) {
        // The answer reflects the state before the request. A grant given later is not returned
        // here, so the caller must ask again.
        if (!OverlayPermissionHelper.canDrawOverlays()) {
            OverlayPermissionHelper.requestPermission(request.context);
            return false;
        }
        return true;
    }
}

/*
 * Router action that returns the auto-play setting, or false when the request or its context is
 * missing.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import com.bilibili.app.preferences.PreferenceHelper;

/**
 * Check some preferences.
 */
public class PreferenceCheckAction implements Action<Boolean> {
    @Override
    public Boolean act(RouteRequest2 request) {
        return checkPreference(request);
    }

    public Boolean checkPreference(RouteRequest2 request) {
        // A missing request reads as "auto-play off" rather than throwing.
        if (request == null || request.context == null) {
            return false;
        }
        return PreferenceHelper.AutoPlaySettings.isAutoPlay(request.context);
    }
}

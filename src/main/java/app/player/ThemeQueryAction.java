/*
 * Router action that answers whether the night theme is active.
 */
package app.player;

import com.bilibili.commons.Preconditions;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.theme.ThemeManager;

/**
 * Query current theme is night or day.
 */
public class ThemeQueryAction implements Action<Boolean> {
    @Override
    public Boolean act(RouteRequest2 request) {
        return queryTheme(request);
    }

    public Boolean queryTheme(RouteRequest2 request) {
        // request and request.context must both be non-null; the context is checked here before it
        // is used.
        Preconditions.checkNotNull(request.context, "UriResolveAction cannot use null context", new Object[0]);
        // The theme is read through the application context, not through the caller's context.
        return ThemeManager.isNightTheme(request.context.getApplicationContext());
    }
}

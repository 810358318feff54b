package app.player;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.router.LegacyRouteHandler;
import com.bilibili.lib.router.Router;

/**
 * The liveStreaming module's start, as the router initialises it: the module's router is attached
 * to the application, as the other modules' handlers (LiveInitializer, PaintingRouterInit) do.
 */
public class LiveStreamingRouteHandler extends LegacyRouteHandler {

    @Override
    public void onInitialize(@NonNull Context context, @Nullable String route) {
        Router.getInstance("liveStreaming").attach((Application) context);
    }
}

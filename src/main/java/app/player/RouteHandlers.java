/*
 * A fixed registry of every route handler, searched in insertion order. findHandler returns the
 * first handler whose matches accepts the given type and subtype.
 */
package app.player;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class RouteHandlers {
    private static final List<RouteHandler> handlers;

    static {
        handlers = new ArrayList<>();
        // Order decides ties: the first match wins. Type 1 with subtype 0 or below goes to
        // VideoHandler, while type 1 with subtype 1 falls through to BangumiHandler.
        handlers.add(new VideoHandler());
        handlers.add(new BangumiHandler());
        handlers.add(new SpListHandler());
        handlers.add(new ClipHandler());
        handlers.add(new AlbumHandler());
        handlers.add(new ArticleHandler());
        handlers.add(new MallShopHandler());
        handlers.add(new MusicDetailHandler());
        handlers.add(new DynamicDetailHandler());
        handlers.add(new MusicMenuHandler());
    }

    @Nullable
    public static synchronized RouteHandler findHandler(int type, int subType) {
        for (RouteHandler handler : handlers) {
            if (handler.matches(type, subType)) {
                return handler;
            }
        }
        return null;
    }
}

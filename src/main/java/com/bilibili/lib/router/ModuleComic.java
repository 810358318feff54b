/*
 * Registers the "comic" module's routes with no bootstrap object. The constructor builds the
 * activity, action and bilibili tables in slots 0 to 2, and tableOf picks one by exact scheme
 * string, returning null otherwise. Each table's initRoutes fills parallel targets and paths
 * arrays and a matcher tree with one root, "comic", whose leaves carry the index shared by both
 * arrays. The activity and bilibili tables open the same detail, home and reader activities.
 */
package com.bilibili.lib.router;

import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Collections;

public final class ModuleComic extends Module {
    final RouteTable[] routeTables = new RouteTable[3];
    public ModuleComic() {
        // The cast gives the null the ModuleBootstrap type, and no bootstrap object is supplied.
        super("comic", -1, (com.bilibili.base.ModuleBootstrap)null);
        routeTables[0] = new ActivityRouteTable();
        routeTables[1] = new ActionRouteTable();
        routeTables[2] = new AppSchemeRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        if ("activity".equals(scheme)) {
            return routeTables[0];
        } else if ("action".equals(scheme)) {
            return routeTables[1];
        } else if ("bilibili".equals(scheme)) {
            return routeTables[2];
        }
        return null;
    }

    // activity://comic/**,
    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() { super("activity"); }

        @Override protected final void initRoutes() {
            // The detail and reader paths end in placeholders (:comicid, :epid) that have no
            // matcher node; their leaf is the fixed segment before them.
            targets = new Class[]{
                    com.bilibili.comic.BiliComicDetailsActivity.class, // [0] comic/detail/:comicid
                    com.bilibili.comic.BiliComicHomeActivity.class, // [1] comic/home
                    com.bilibili.comic.BiliComicReaderActivity.class, // [2] comic/reader/:comicid/:epid
            };
            paths = new String[]{
                    "comic/detail/:comicid", // [0] activity://comic/detail/:comicid
                    "comic/home", // [1] activity://comic/home
                    "comic/reader/:comicid/:epid", // [2] activity://comic/reader/:comicid/:epid
            };
            // Collections.singletonList is used because there is one root, and the list cannot be
            // changed afterwards. The "comic" root carries -1, so entries end only at its three
            // children.
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "comic",
                            Matcher.of(0, 0, "detail"),
                            Matcher.of(1, 0, "home"),
                            Matcher.of(2, 0, "reader")
                    )
            );
        }
    }

    // action://comic/**,
    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() { super("action"); }

        @Override protected final void initRoutes() {
            // Indexes 0 to 2 all go to ComicActionRouteHandler, so detail, home and reader share
            // one handler class; only resolver, at index 3, differs.
            targets = new Class[]{
                    app.player.ComicActionRouteHandler.class, // [0] comic/detail
                    app.player.ComicActionRouteHandler.class, // [1] comic/home
                    app.player.ComicActionRouteHandler.class, // [2] comic/reader
                    app.player.ComicUriRouteHandler.class, // [3] comic/resolver
            };
            paths = new String[]{
                    "comic/detail", // [0] action://comic/detail
                    "comic/home", // [1] action://comic/home
                    "comic/reader", // [2] action://comic/reader
                    "comic/resolver", // [3] action://comic/resolver
            };
            // Uses the same leaf names as the activity table plus "resolver", and these paths have
            // no placeholder segments.
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "comic",
                            Matcher.of(0, 0, "detail"),
                            Matcher.of(1, 0, "home"),
                            Matcher.of(2, 0, "reader"),
                            Matcher.of(3, 0, "resolver")
                    )
            );
        }
    }

    // comic/**
    private static class AppSchemeRouteTable extends UriRouteTable {
        public AppSchemeRouteTable() { super("bilibili"); }

        @Override protected final void initRoutes() {
            // Index 1 is a fragment factory rather than an activity, so the later indexes are
            // shifted by one relative to the activity table (home is 2 here and 1 there).
            targets = new Class[]{
                    com.bilibili.comic.BiliComicDetailsActivity.class, // [0] comic/detail/:comicid
                    com.bilibili.comic.FavoriteFragment.RouterFragmentFactory.class, // [1] comic/favorite/list
                    com.bilibili.comic.BiliComicHomeActivity.class, // [2] comic/home
                    com.bilibili.comic.BiliComicReaderActivity.class, // [3] comic/reader/:comicid/:epid
            };
            paths = new String[]{
                    "comic/detail/:comicid",
                    "comic/favorite/list",
                    "comic/home",
                    "comic/reader/:comicid/:epid",
            };
            // "favorite" is a -1 prefix node whose single child "list" ends at 1; the other three
            // leaves sit directly under "comic".
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "comic",
                            Matcher.of(0, 0, "detail"),
                            Matcher.of(-1, 0, "favorite",
                                    Matcher.of(1, 0, "list")
                            ),
                            Matcher.of(2, 0, "home"),
                            Matcher.of(3, 0, "reader")
                    )
            );
        }
    }

}

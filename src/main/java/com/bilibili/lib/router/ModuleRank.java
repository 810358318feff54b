/*
 * Declares the "rank" module's routes in two tables: an action table routing "rank/category/" to a
 * handler class, and a bilibili table routing "rank" to the pager activity. tableOf selects a
 * table by comparing the scheme string against the constructor's array order and returns null for
 * any other scheme.
 */
package com.bilibili.lib.router;

import java.util.Collections;

import tv.danmaku.bili.ui.rank.RankPagerActivity;
import tv.danmaku.bili.ui.rank.RankRouter;

public final class ModuleRank extends Module {
    final RouteTable[] routeTables;

    public ModuleRank() {
        super("rank", -1, null);
        this.routeTables = new RouteTable[]{new RankActionRouteTable(),new RankBilibiliRouteTable()};
    }

    @Override
    protected final RouteTable tableOf(String scheme) {
        return "action".equals(scheme) ? routeTables[0] : "bilibili".equals(scheme) ? routeTables[1] : null;
    }

    private static final class RankActionRouteTable extends Module.UriRouteTable {

        public RankActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{RankRouter.RankRouteHandler.class};
            paths = new String[]{"rank/category/"};
            // "rank" is a -1 prefix here, and the "category" leaf carries index 0. The trailing
            // slash in paths[0] has no node of its own.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "rank",
                    Module.BaseRouteTable.Matcher.of(0, 0, "category")));
        }
    }

    private static final class RankBilibiliRouteTable extends Module.UriRouteTable {

        public RankBilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{RankPagerActivity.class};
            paths = new String[]{"rank"};
            // In this scheme, the single root node "rank" is itself the route (index 0). The same
            // word is only a prefix in the action table.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(0, 0, "rank"));
        }
    }
}

/*
 * Maps the charge module's routes for the action and bilibili schemes, all below a "charge" first
 * segment. routeTables holds the action table at 0 and the bilibili table at 1, matching tableOf's
 * checks; any other scheme gets null. The action table has four slots and the bilibili table has
 * one, and both contain the path "charge/rank".
 */
package com.bilibili.lib.router;

import app.player.ChargeDialogRouteHandler;
import app.player.ChargeRouteHandler;
import app.player.ChargeFragmentRouteHandler;
import app.player.VideoRankRouteHandler;
import app.player.SimpleRankRouteHandler;

import com.bilibili.base.ModuleBootstrap;

import java.util.Collections;

public final class ModuleCharge extends Module {
    final RouteTable[] routeTables = new RouteTable[2];

    public ModuleCharge() {
        super("charge", -1, (ModuleBootstrap) null);
        routeTables[0] = new ActionRouteTable();
        routeTables[1] = new BilibiliRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        return "action".equals(scheme) ? routeTables[0] :
                "bilibili".equals(scheme) ? routeTables[1] : null;

    }

    private static class BilibiliRouteTable extends UriRouteTable {
        public BilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[1];
            paths = new String[1];
            // Under "bilibili", "charge/rank" opens the author's rank. Under "action", the same
            // path reaches ChargePanelRankRoute (slot 3). The scheme alone decides which one runs.
            targets[0] = SimpleRankRouteHandler.class;
            paths[0] = "charge/rank";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "charge", Matcher.of(0, 0, "rank")));
        }
    }

    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[4];
            paths = new String[4];
            // Action slots run from 0 to 3 in the same order as the leaves under "charge": direct,
            // layout, panel, rank.
            targets[0] = ChargeRouteHandler.class;
            paths[0] = "charge/direct";
            targets[1] = ChargeFragmentRouteHandler.class;
            paths[1] = "charge/layout";
            targets[2] = ChargeDialogRouteHandler.class;
            paths[2] = "charge/panel";
            // This "charge/rank" is slot 3 of the action table and targets VideoRankRouteHandler.
            // It is separate from slot 0 of the bilibili table, which targets
            // SimpleRankRouteHandler.
            targets[3] = VideoRankRouteHandler.class;
            paths[3] = "charge/rank";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "charge", Matcher.of(0, 0, "direct"), Matcher.of(1, 0, "layout"), Matcher.of(2, 0, "panel"), Matcher.of(3, 0, "rank")));
        }
    }
}

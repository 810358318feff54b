/*
 * Routes for the BiliEnv module under two schemes, action and bilibili, each with a single path
 * below "debugenv". The constructor puts the action table at 0 and the bilibili table at 1, in the
 * same order tableOf checks them, and any other scheme gets null.
 */
package com.bilibili.lib.router;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.bilienv.BiliEnvActivity;
import com.bilibili.bilienv.EnvRouterHooks;

import java.util.Collections;

public final class ModuleBiliEnv extends Module {
    final RouteTable[] routeTables = new RouteTable[2];

    public ModuleBiliEnv() {
        super("BiliEnv", -1, (ModuleBootstrap) null);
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
            targets[0] = BiliEnvActivity.class;
            // The path string ends in ":targetUri", but the matcher tree stops at "settings", so
            // slot 0 belongs to the "settings" node. The extra segment appears only in paths[0].
            paths[0] = "debugenv/settings/:targetUri";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "debugenv", Matcher.of(0, 0, "settings")));
        }
    }

    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[1];
            paths = new String[1];
            targets[0] = EnvRouterHooks.DebugEnvRouteAction.class;
            // Here too the "debugenv" node is -1, and the "check" leaf carries slot 0, while the
            // path string keeps a trailing slash.
            paths[0] = "debugenv/check/";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "debugenv", Matcher.of(0, 0, "check")));
        }
    }
}

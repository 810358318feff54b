/*
 * Gives the bplus module one action-scheme route, bplus/web-navigation, which targets
 * RouteRegistry at slot 0. tableOf returns that table only for the "action" scheme and null for
 * every other scheme, including null.
 */
package com.bilibili.lib.router;

import app.player.RouteRegistry;

import com.bilibili.base.ModuleBootstrap;

import java.util.Collections;

public final class ModuleBplus extends Module {
    final RouteTable[] routeTables = new RouteTable[1];

    public ModuleBplus() {
        super("bplus", -1, (ModuleBootstrap) null);
        routeTables[0] = new ActionRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        return "action".equals(scheme) ? routeTables[0] : null;

    }

    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[1];
            paths = new String[1];
            // The matcher's "bplus" node is -1, and its single leaf "web-navigation" carries slot
            // 0.
            targets[0] = RouteRegistry.class;
            paths[0] = "bplus/web-navigation";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "bplus", Matcher.of(0, 0, "web-navigation")));
        }
    }
}

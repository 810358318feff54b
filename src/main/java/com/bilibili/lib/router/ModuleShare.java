/*
 * Registers the share module's single route. tableOf serves only the action scheme, whose table
 * maps share/shareto to ShareToActivity through a two-level segment tree; every other scheme gets
 * null.
 */
package com.bilibili.lib.router;

import app.player.ShareToActivity;

import com.bilibili.base.ModuleBootstrap;

import java.util.Collections;

public final class ModuleShare extends Module {
    final RouteTable[] routeTables;

    public ModuleShare() {
        super("share", -1, (ModuleBootstrap) null);
        routeTables = new RouteTable[1];
        routeTables[0] = new ShareActionTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        return "action".equals(scheme)
                ? routeTables[0] : null;
    }

    private static class ShareActionTable extends UriRouteTable {
        public ShareActionTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {

            targets = new Class[1];
            paths = new String[1];
            targets[0] = ShareToActivity.class;
            paths[0] = "share/shareto";

            // share is a pass-through node with index -1, so the prefix alone matches no route;
            // only share/shareto reaches entry 0.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "share",
                    Module.BaseRouteTable.Matcher.of(0, 0, "shareto")
            ));
        }
    }
}

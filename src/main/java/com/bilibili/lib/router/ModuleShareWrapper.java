/*
 * Registers the shareWrapper module, which answers only the action scheme and sends
 * share/bili-platform to ShareRouteHandler. Any other scheme yields a null table.
 */
package com.bilibili.lib.router;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.lib.sharewrapper.basic.ShareRouteHandler;

import java.util.Collections;

public final class ModuleShareWrapper extends Module {
    final RouteTable[] routeTables;

    public ModuleShareWrapper() {
        super("shareWrapper", -1, (ModuleBootstrap) null);
        routeTables = new RouteTable[1];
        routeTables[0] = new ShareWrapperActionTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        // A single equals check, with the literal first, so a null scheme also returns null.
        return "action".equals(scheme)
                ? routeTables[0] : null;
    }

    private static class ShareWrapperActionTable extends UriRouteTable {
        public ShareWrapperActionTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {

            targets = new Class[1];
            paths = new String[1];
            targets[0] = ShareRouteHandler.class;
            paths[0] = "share/bili-platform/";

            // The tree holds just two literal segments. share carries -1 and bili-platform carries
            // 0, the only slot in targets and paths.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "share",
                    Module.BaseRouteTable.Matcher.of(0, 0, "bili-platform")
            ));
        }
    }
}

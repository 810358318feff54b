/*
 * Registers two action-scheme routes for the freedatawrapper module, each reached through a deep
 * tree of path segments. The constructor builds the single table, and tableOf returns it only for
 * "action" and returns null otherwise.
 */
package com.bilibili.lib.router;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Collections;

public final class ModuleFreedatawrapper extends Module {
    private static class FreedatawrapperActionTable extends UriRouteTable {
        public FreedatawrapperActionTable() {
            super("action");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void initRoutes() {
            // For example, "freedatawrapper/free-data-service/media/url/transform" walks five tree
            // nodes. The first four carry -1, and only "transform" holds slot 1, which selects
            // FreeDataUrlTransformAction.
            targets = new Class[2];
            paths = new String[2];
            targets[0] = app.player.FreeDataConditionAction.class;
            paths[0] = "freedatawrapper/free-data-service/condition/check";
            targets[1] = app.player.FreeDataUrlTransformAction.class;
            paths[1] = "freedatawrapper/free-data-service/media/url/transform";
            // Path segment tree; a leaf's index points into targets and paths
            matcher.children = Collections.<Matcher>singletonList(
                    Matcher.of(-1, 0, "freedatawrapper",
                            Matcher.of(-1, 0, "free-data-service",
                                    Matcher.of(-1, 0, "condition",
                                            Matcher.of(0, 0, "check")
                                    ),
                                    Matcher.of(-1, 0, "media",
                                            Matcher.of(-1, 0, "url",
                                                    Matcher.of(1, 0, "transform")
                                            )
                                    )
                            )
                    )
            );
        }
    }

    final RouteTable[] routeTables = new RouteTable[1];

    public ModuleFreedatawrapper() {
        super("freedatawrapper", -1, (ModuleBootstrap) null);
        routeTables[0] = new FreedatawrapperActionTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        if ("action".equals(scheme)) {
            return routeTables[0];
        }
        return null;
    }
}

/*
 * Registers two action-scheme routes for the history module under "main/history/save". The
 * constructor builds the single table, and tableOf returns it for "action" and returns null for
 * any other scheme.
 */
package com.bilibili.lib.router;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Collections;

public final class ModuleHistory extends Module {
    private static class HistoryActionTable extends UriRouteTable {
        public HistoryActionTable() {
            super("action");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void initRoutes() {
            // The paths are rooted at "main", not at the module name "history".
            // "main/history/save/live" walks three -1 nodes and then reaches "live", slot 1, which
            // selects SaveLiveHistoryAction.
            targets = new Class[2];
            paths = new String[2];
            targets[0] = app.player.SaveColumnHistoryAction.class;
            paths[0] = "main/history/save/column";
            targets[1] = app.player.SaveLiveHistoryAction.class;
            paths[1] = "main/history/save/live";
            // Path segment tree; a leaf's index points into targets and paths
            matcher.children = Collections.<Matcher>singletonList(
                    Matcher.of(-1, 0, "main",
                            Matcher.of(-1, 0, "history",
                                    Matcher.of(-1, 0, "save",
                                            Matcher.of(0, 0, "column"),
                                            Matcher.of(1, 0, "live")
                                    )
                            )
                    )
            );
        }
    }

    final RouteTable[] routeTables = new RouteTable[1];

    public ModuleHistory() {
        super("history", -1, (ModuleBootstrap) null);
        routeTables[0] = new HistoryActionTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        if ("action".equals(scheme)) {
            return routeTables[0];
        }
        return null;
    }
}

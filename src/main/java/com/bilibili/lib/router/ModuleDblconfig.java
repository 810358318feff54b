/*
 * Registers the "dblconfig" module's two routes under the bilibili scheme only. tableOf returns
 * the single table for "bilibili" and null for any other scheme. The table pairs targets with
 * paths by index and builds a matcher tree of two three-segment chains whose leaves carry those
 * indexes.
 */
package com.bilibili.lib.router;

import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Arrays;

public final class ModuleDblconfig extends Module {
    final RouteTable[] routeTables = new RouteTable[1];
    public ModuleDblconfig() {
        super("dblconfig", -1, (com.bilibili.base.ModuleBootstrap)null);
        routeTables[0] = new AppSchemeRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        if ("bilibili".equals(scheme)) {
            return routeTables[0];
        }
        return null;
    }

    // debugenv/settings/**, debugger/setting/**
    private static class AppSchemeRouteTable extends UriRouteTable {
        public AppSchemeRouteTable() { super("bilibili"); }

        @Override protected final void initRoutes() {
            targets = new Class[]{
                    com.bilibili.lib.dblconfig.DblConfigActivity.class, // [0] debugenv/settings/dblconfig
                    com.bilibili.lib.dblconfig.UatActivity.class, // [1] debugger/setting/api
            };
            paths = new String[]{
                    "debugenv/settings/dblconfig",
                    "debugger/setting/api",
            };
            // There are two -1 roots with -1 middle nodes. The near-identical spellings "settings"
            // under "debugenv" and "setting" under "debugger" are kept as distinct nodes, so
            // neither can be renamed to match the other without changing its path.
            matcher.children = Arrays.asList(
                    Matcher.of(-1, 0, "debugenv",
                            Matcher.of(-1, 0, "settings",
                                    Matcher.of(0, 0, "dblconfig")
                            )
                    ),
                    Matcher.of(-1, 0, "debugger",
                            Matcher.of(-1, 0, "setting",
                                    Matcher.of(1, 0, "api")
                            )
                    )
            );
        }
    }

}

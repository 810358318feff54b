/*
 * Registers the teenagersMode module's routes for two schemes. The action table maps
 * main/teenagersmode/close to a close activity. The bilibili table maps
 * main/teenagersmode/intercept-page and user_center/teenagersmode to two different targets.
 * tableOf chooses a table by scheme and returns null for any other scheme.
 */
package com.bilibili.lib.router;

import app.player.TeenagersModePrefs;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.teenagersmode.ui.TeenagersModeActivity;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleTeenagersMode extends Module {
    /**
     * Slot 0 is the action table and slot 1 the bilibili table, matching the order of checks in
     * tableOf.
     */
    final RouteTable[] routeTables;

    public ModuleTeenagersMode() {
        super("teenagersMode", -1, (ModuleBootstrap) null);
        routeTables = new RouteTable[2];
        routeTables[0] = new TeenagersActionTable();
        routeTables[1] = new TeenagersBilibiliTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        return "action".equals(scheme) ?
                routeTables[0] : "bilibili".equals(scheme) ?
                routeTables[1] : null;
    }

    private static class TeenagersActionTable extends UriRouteTable {
        public TeenagersActionTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {

            targets = new Class[1];
            paths = new String[1];
            targets[0] = TeenagersModePrefs.TeenagersModeRoutes.TeenagersModeCloseActivity.class;
            paths[0] = "main/teenagersmode/close";

            // Three levels deep. main and teenagersmode both carry -1, so only the full
            // three-segment path reaches entry 0.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "teenagersmode",
                            Module.BaseRouteTable.Matcher.of(0, 0, "close")
                    )
            ));
        }
    }

    private static class TeenagersBilibiliTable extends UriRouteTable {
        public TeenagersBilibiliTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {

            targets = new Class[2];
            paths = new String[2];
            targets[0] = TeenagersModePrefs.TeenagersModeRoutes.TeenagersInterceptActivity.class;
            paths[0] = "main/teenagersmode/intercept-page";
            targets[1] = TeenagersModeActivity.class;
            paths[1] = "user_center/teenagersmode";

            // Arrays.asList is used because this table has two top-level branches. The segment
            // teenagersmode appears in both: under main it carries -1 and only passes through to
            // intercept-page (0), while under user_center it carries 1 and ends a route at
            // TeenagersModeActivity.
            matcher.children = Arrays.asList(
                    Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "teenagersmode",
                                    Module.BaseRouteTable.Matcher.of(0, 0, "intercept-page")
                            )
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "user_center",
                            Module.BaseRouteTable.Matcher.of(1, 0, "teenagersmode")
                    )
            );
        }
    }
}

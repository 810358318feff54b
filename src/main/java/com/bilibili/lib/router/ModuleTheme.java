/*
 * Registers the theme module's routes. An activity-scheme table sends navigation/theme to
 * ThemeStoreActivity, and an action-scheme table sends main/theme/get-h5compat-theme to
 * ThemeRouter.ThemeRouteHandler. tableOf returns the matching table, or null for any other scheme.
 */
package com.bilibili.lib.router;

import java.util.Collections;

import com.bilibili.base.ModuleBootstrap;
import tv.danmaku.bili.ui.theme.ThemeRouter;
import tv.danmaku.bili.ui.theme.ThemeStoreActivity;

public final class ModuleTheme extends Module {
    final RouteTable[] routeTables;

    public ModuleTheme() {
        super("theme", -1, (ModuleBootstrap) null);
        routeTables = new RouteTable[2];
        routeTables[0] = new ThemeActivityTable();
        routeTables[1] = new ThemeActionTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        // With the literal first in each equals call, a null scheme falls through to null rather
        // than throwing.
        return "activity".equals(scheme) ?
                routeTables[0] : "action".equals(scheme) ?
                routeTables[1] : null;
    }

    private static class ThemeActivityTable extends UriRouteTable {
        public ThemeActivityTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {

            targets = new Class[1];
            paths = new String[1];
            targets[0] = ThemeStoreActivity.class;
            paths[0] = "navigation/theme/";

            // navigation carries -1 and theme carries 0, so the two-segment path is the only
            // match. The path text ends in a slash, but the tree holds only the two segments.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "navigation",
                    Module.BaseRouteTable.Matcher.of(0, 0, "theme")
            ));
        }
    }

    private static class ThemeActionTable extends UriRouteTable {
        public ThemeActionTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {

            targets = new Class[1];
            paths = new String[1];
            targets[0] = ThemeRouter.ThemeRouteHandler.class;
            paths[0] = "main/theme/get-h5compat-theme";

            // main and theme are pass-through nodes (-1). Only the third segment,
            // get-h5compat-theme, reaches entry 0.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "theme",
                            Module.BaseRouteTable.Matcher.of(0, 0, "get-h5compat-theme")
                    )
            ));
        }
    }
}

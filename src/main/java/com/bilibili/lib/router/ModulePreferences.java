/*
 * Declares the "preferences" module's routes in two tables. Under the activity scheme,
 * "main/preference" opens the settings activity. Under the action scheme, the longer path
 * "main/preference/play/sleep-mode" goes to a handler class. tableOf maps the scheme string to a
 * table by array position and returns null for any other scheme.
 */
package com.bilibili.lib.router;

import com.bilibili.app.preferences.BiliPreferencesActivity;
import com.bilibili.app.preferences.SleepModeHelper;

import java.util.Collections;

public final class ModulePreferences extends Module {
    final RouteTable[] routeTables;

    public ModulePreferences() {
        super("preferences", -1, null);
        this.routeTables = new RouteTable[]{new PreferencesActivityRouteTable(),new PreferencesActionRouteTable()};
    }

    @Override
    protected final RouteTable tableOf(String scheme) {
        return "activity".equals(scheme) ? routeTables[0] : "action".equals(scheme) ? routeTables[1] : null;
    }

    private static final class PreferencesActionRouteTable extends Module.UriRouteTable {

        public PreferencesActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{SleepModeHelper.SleepModeHandler.class};
            paths = new String[]{"main/preference/play/sleep-mode"};
            // Here "preference" is only a -1 prefix leading on to "play" and "sleep-mode". In the
            // activity table, the same "preference" segment is itself a route. Each scheme's tree
            // is independent.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "preference",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "play",
                                    Module.BaseRouteTable.Matcher.of(0, 0, "sleep-mode")))));
        }
    }

    private static final class PreferencesActivityRouteTable extends Module.UriRouteTable {

        public PreferencesActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{BiliPreferencesActivity.class};
            paths = new String[]{"main/preference"};
            // "preference" carries index 0, so the two-segment path "main/preference" is the whole
            // route. "main" is a -1 prefix.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                    Module.BaseRouteTable.Matcher.of(0, 0, "preference")));
        }
    }
}

/*
 * Registers the "emoticon" module's routes with no bootstrap object. Slot 0 holds the activity
 * table and slot 1 the bilibili table, and tableOf picks between them by exact scheme string,
 * returning null otherwise. Each table pairs targets with paths by index and mirrors them in a
 * matcher tree whose leaves carry that index.
 */
package com.bilibili.lib.router;

import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Collections;

public final class ModuleEmoticon extends Module {
    final RouteTable[] routeTables = new RouteTable[2];
    public ModuleEmoticon() {
        super("emoticon", -1, (com.bilibili.base.ModuleBootstrap)null);
        routeTables[0] = new ActivityRouteTable();
        routeTables[1] = new AppSchemeRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        if ("activity".equals(scheme)) {
            return routeTables[0];
        } else if ("bilibili".equals(scheme)) {
            return routeTables[1];
        }
        return null;
    }

    // activity://emoticon/**,
    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() { super("activity"); }

        @Override protected final void initRoutes() {
            // Opens the settings activity directly, whereas the bilibili table reaches settings
            // through a route handler class.
            targets = new Class[]{
                    com.bilibili.app.comm.emoticon.ui.EmoticonSettingActivity.class, // [0] emoticon/setting
            };
            paths = new String[]{
                    "emoticon/setting", // [0] activity://emoticon/setting
            };
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "emoticon",
                            Matcher.of(0, 0, "setting")
                    )
            );
        }
    }

    // base/emoji/**
    private static class AppSchemeRouteTable extends UriRouteTable {
        public AppSchemeRouteTable() { super("bilibili"); }

        @Override protected final void initRoutes() {
            targets = new Class[]{
                    com.bilibili.app.comm.emoticon.helper.EmoticonRouter.SettingRouteHandler.class, // [0] base/emoji/manager
                    com.bilibili.app.comm.emoticon.helper.EmoticonRouter.PreviewRouteHandler.class, // [1] base/emoji/preview/:pkgId
            };
            // "manager/" keeps a trailing slash and "preview" ends in a :pkgId placeholder; the
            // tree holds neither.
            paths = new String[]{
                    "base/emoji/manager/",
                    "base/emoji/preview/:pkgId",
            };
            // "base" and then "emoji" are -1 prefixes; "manager" ends at 0 and "preview" at 1,
            // with index order matching targets and paths.
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "base",
                            Matcher.of(-1, 0, "emoji",
                                    Matcher.of(0, 0, "manager"),
                                    Matcher.of(1, 0, "preview")
                            )
                    )
            );
        }
    }

}

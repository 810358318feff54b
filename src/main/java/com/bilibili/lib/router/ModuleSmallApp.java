/*
 * Registers the smallApp module's routes for four schemes: action, http, bilibili and https.
 * Unlike the other modules here, it passes an AppStartupTracker to the base constructor instead of
 * null. tableOf maps each scheme string to a fixed slot of routeTables. Each table fills parallel
 * targets and paths arrays and a segment tree in which literal nodes carry second argument 0 and
 * every "*" node carries 2. For example, https with miniapp.bilibili.com/game/abc/about selects
 * routeTables[3] and walks game, then "*" (7), then about (8), reaching CommContainerActivity.
 * Stopping at game/abc ends at 7, SADispatcherActivity.
 */
package com.bilibili.lib.router;

import com.bilibili.lib.fasthybrid.AppStartupTracker;
import com.bilibili.lib.fasthybrid.MallRouteHandler;
import com.bilibili.lib.fasthybrid.SmallAppRouteHandler;
import com.bilibili.lib.fasthybrid.biz.CommContainerActivity;
import com.bilibili.lib.fasthybrid.biz.debug.SmallAppDebugActivity;
import com.bilibili.lib.fasthybrid.container.SADispatcherActivity;

import java.util.Collections;

public final class ModuleSmallApp extends Module {
    final RouteTable[] routeTables;

    public ModuleSmallApp() {
        // The third argument is the bootstrap object; the other modules in this package pass null
        // there.
        super("smallApp", -1, new AppStartupTracker());
        // Four slots, whose order must match the chain of checks in tableOf.
        routeTables = new RouteTable[4];
        routeTables[0] = new SmallAppActionTable();
        routeTables[1] = new SmallAppHttpTable();
        routeTables[2] = new SmallAppBilibiliTable();
        routeTables[3] = new SmallAppHttpsTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        // The checks run in order and the first equal string wins. A scheme matching none of the
        // four, or a null scheme, returns null.
        return "action".equals(scheme) ?
                routeTables[0] : "http".equals(scheme) ?
                routeTables[1] : "bilibili".equals(scheme) ?
                routeTables[2] : "https".equals(scheme) ?
                routeTables[3] : null;
    }

    private static class SmallAppActionTable extends UriRouteTable {
        public SmallAppActionTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {

            // Both entries share the same handler class but keep separate slots, because each
            // wildcard node needs its own index.
            targets = new Class[2];
            paths = new String[2];
            targets[0] = SmallAppRouteHandler.class;
            paths[0] = "smallapp/applet/*";
            targets[1] = SmallAppRouteHandler.class;
            paths[1] = "smallapp/game/*";

            // applet and game are pass-through nodes (-1). Their "*" children carry 0 and 1, so
            // smallapp/applet/abc and smallapp/game/abc land on different entries of the same
            // handler.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "smallapp",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "applet",
                            Module.BaseRouteTable.Matcher.of(0, 2, "*")
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "game",
                            Module.BaseRouteTable.Matcher.of(1, 2, "*")
                    )
            ));
        }
    }

    private static class SmallAppHttpTable extends UriRouteTable {
        public SmallAppHttpTable() {
            super("http");
        }

        @Override
        protected final void initRoutes() {

            // Ten entries. Their order and indexes are repeated exactly in the first ten slots of
            // SmallAppHttpsTable, so a route change made here has to be mirrored there by hand.
            targets = new Class[10];
            paths = new String[10];
            targets[0] = SADispatcherActivity.class;
            paths[0] = "miniapp.bilibili.com/applet/debug/*";
            targets[1] = SADispatcherActivity.class;
            paths[1] = "miniapp.bilibili.com/applet/*";
            targets[2] = CommContainerActivity.class;
            paths[2] = "miniapp.bilibili.com/applet/*/about";
            targets[3] = CommContainerActivity.class;
            paths[3] = "miniapp.bilibili.com/applet/*/company";
            targets[4] = CommContainerActivity.class;
            paths[4] = "miniapp.bilibili.com/feedback/applet";
            targets[5] = CommContainerActivity.class;
            paths[5] = "miniapp.bilibili.com/feedback/game";
            targets[6] = SADispatcherActivity.class;
            paths[6] = "miniapp.bilibili.com/game/debug/*";
            targets[7] = SADispatcherActivity.class;
            paths[7] = "miniapp.bilibili.com/game/*";
            targets[8] = CommContainerActivity.class;
            paths[8] = "miniapp.bilibili.com/game/*/about";
            targets[9] = CommContainerActivity.class;
            paths[9] = "miniapp.bilibili.com/game/*/company";

            // The host miniapp.bilibili.com is the first tree segment, followed by the path
            // segments. Under applet, a literal debug node with its own "*" child (0) sits beside
            // a "*" node (1). That "*" node is itself a route and also has about (2) and company
            // (3) beneath it.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "miniapp.bilibili.com",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "applet",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "debug",
                                    Module.BaseRouteTable.Matcher.of(0, 2, "*")
                            ),
                            Module.BaseRouteTable.Matcher.of(1, 2, "*",
                                    Module.BaseRouteTable.Matcher.of(2, 0, "about"),
                                    Module.BaseRouteTable.Matcher.of(3, 0, "company")
                            )
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "feedback",
                            Module.BaseRouteTable.Matcher.of(4, 0, "applet"),
                            Module.BaseRouteTable.Matcher.of(5, 0, "game")
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "game",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "debug",
                                    Module.BaseRouteTable.Matcher.of(6, 2, "*")
                            ),
                            Module.BaseRouteTable.Matcher.of(7, 2, "*",
                                    Module.BaseRouteTable.Matcher.of(8, 0, "about"),
                                    Module.BaseRouteTable.Matcher.of(9, 0, "company")
                            )
                    )
            ));
        }
    }

    private static class SmallAppBilibiliTable extends UriRouteTable {
        public SmallAppBilibiliTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {

            // Twelve entries, covering more routes than the http tables, and laid out under a
            // smallapp prefix instead of a host.
            targets = new Class[12];
            paths = new String[12];
            targets[0] = SADispatcherActivity.class;
            paths[0] = "smallapp/applet/debug/*";
            targets[1] = CommContainerActivity.class;
            paths[1] = "smallapp/applet/settings";
            targets[2] = SADispatcherActivity.class;
            paths[2] = "smallapp/applet/*";
            targets[3] = CommContainerActivity.class;
            paths[3] = "smallapp/applet/*/about";
            targets[4] = CommContainerActivity.class;
            paths[4] = "smallapp/applet/*/company";
            targets[5] = SADispatcherActivity.class;
            paths[5] = "smallapp/game/debug/*";
            targets[6] = SADispatcherActivity.class;
            paths[6] = "smallapp/game/*";
            targets[7] = CommContainerActivity.class;
            paths[7] = "smallapp/game/*/about";
            targets[8] = CommContainerActivity.class;
            paths[8] = "smallapp/game/*/company";
            targets[9] = SmallAppDebugActivity.class;
            paths[9] = "smallapp/test/setting/manager";
            targets[10] = SmallAppDebugActivity.class;
            paths[10] = "smallapp/test/setting/manager/deviceinfo";
            targets[11] = MallRouteHandler.class;
            paths[11] = "smallapp/transformUrl";

            // Under applet, the literal nodes debug and settings are listed before the "*" node.
            // settings is its own leaf (1), distinct from the wildcard entry (2) and its about (3)
            // and company (4) children.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "smallapp",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "applet",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "debug",
                                    Module.BaseRouteTable.Matcher.of(0, 2, "*")
                            ),
                            Module.BaseRouteTable.Matcher.of(1, 0, "settings"),
                            Module.BaseRouteTable.Matcher.of(2, 2, "*",
                                    Module.BaseRouteTable.Matcher.of(3, 0, "about"),
                                    Module.BaseRouteTable.Matcher.of(4, 0, "company")
                            )
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "game",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "debug",
                                    Module.BaseRouteTable.Matcher.of(5, 2, "*")
                            ),
                            Module.BaseRouteTable.Matcher.of(6, 2, "*",
                                    Module.BaseRouteTable.Matcher.of(7, 0, "about"),
                                    Module.BaseRouteTable.Matcher.of(8, 0, "company")
                            )
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "test",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "setting",
                                    Module.BaseRouteTable.Matcher.of(9, 0, "manager",
                                            Module.BaseRouteTable.Matcher.of(10, 0, "deviceinfo")
                                    )
                            )
                    ),
                    Module.BaseRouteTable.Matcher.of(11, 0, "transformUrl")
            ));
        }
    }

    private static class SmallAppHttpsTable extends UriRouteTable {
        public SmallAppHttpsTable() {
            super("https");
        }

        @Override
        protected final void initRoutes() {

            // Eleven entries: the ten from SmallAppHttpTable in the same order, plus
            // manager/deviceinfo in slot 10.
            targets = new Class[11];
            paths = new String[11];
            targets[0] = SADispatcherActivity.class;
            paths[0] = "miniapp.bilibili.com/applet/debug/*";
            targets[1] = SADispatcherActivity.class;
            paths[1] = "miniapp.bilibili.com/applet/*";
            targets[2] = CommContainerActivity.class;
            paths[2] = "miniapp.bilibili.com/applet/*/about";
            targets[3] = CommContainerActivity.class;
            paths[3] = "miniapp.bilibili.com/applet/*/company";
            targets[4] = CommContainerActivity.class;
            paths[4] = "miniapp.bilibili.com/feedback/applet";
            targets[5] = CommContainerActivity.class;
            paths[5] = "miniapp.bilibili.com/feedback/game";
            targets[6] = SADispatcherActivity.class;
            paths[6] = "miniapp.bilibili.com/game/debug/*";
            targets[7] = SADispatcherActivity.class;
            paths[7] = "miniapp.bilibili.com/game/*";
            targets[8] = CommContainerActivity.class;
            paths[8] = "miniapp.bilibili.com/game/*/about";
            targets[9] = CommContainerActivity.class;
            paths[9] = "miniapp.bilibili.com/game/*/company";
            targets[10] = SmallAppDebugActivity.class;
            paths[10] = "miniapp.bilibili.com/manager/deviceinfo";

            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "miniapp.bilibili.com",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "applet",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "debug",
                                    Module.BaseRouteTable.Matcher.of(0, 2, "*")
                            ),
                            Module.BaseRouteTable.Matcher.of(1, 2, "*",
                                    Module.BaseRouteTable.Matcher.of(2, 0, "about"),
                                    Module.BaseRouteTable.Matcher.of(3, 0, "company")
                            )
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "feedback",
                            Module.BaseRouteTable.Matcher.of(4, 0, "applet"),
                            Module.BaseRouteTable.Matcher.of(5, 0, "game")
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "game",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "debug",
                                    Module.BaseRouteTable.Matcher.of(6, 2, "*")
                            ),
                            Module.BaseRouteTable.Matcher.of(7, 2, "*",
                                    Module.BaseRouteTable.Matcher.of(8, 0, "about"),
                                    Module.BaseRouteTable.Matcher.of(9, 0, "company")
                            )
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "manager",
                            Module.BaseRouteTable.Matcher.of(10, 0, "deviceinfo")
                    )
            ));
        }
    }
}

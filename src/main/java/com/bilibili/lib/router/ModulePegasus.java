/*
 * Declares the routes of the "pegasus" module in five tables, one for each URI scheme: http,
 * action, bilibili, https and activity. The constructor builds the tables into a fixed-order
 * array, and tableOf picks one by comparing the scheme string. Each table's initRoutes fills three
 * parallel structures: targets (classes), paths (route strings) and a tree of matcher nodes. In
 * that tree, a node's first argument is the index into targets and paths, and -1 marks a segment
 * that is only a prefix. This module also passes a PegasusInitializer to the base constructor.
 */
package com.bilibili.lib.router;

import app.player.RouteHandler4;

import com.bilibili.pegasus.category.AdvertiseFragmentActivity;
import com.bilibili.pegasus.category.CategoryPagerActivity;
import com.bilibili.pegasus.category.daily.DailyNewsActivity;
import com.bilibili.pegasus.channel.ChannelActionHandler;
import com.bilibili.pegasus.channel.ChannelFeedRouter;
import com.bilibili.pegasus.channel.ChannelOpRouter;
import com.bilibili.pegasus.channel.FakeChannelDetailActivity;
import com.bilibili.pegasus.hot.HotPageActivityProxy;
import com.bilibili.pegasus.hot.HotTopicBubbleHandler;
import com.bilibili.pegasus.promo.index.ConvergeFragment;
import com.bilibili.pegasus.promo.index.PromoIndexRouter;
import com.bilibili.pegasus.router.PegasusInitializer;
import com.bilibili.pegasus.router.PegasusRouteHandlers;
import com.bilibili.pegasus.web.HotWeeklyWebActivity;

import java.util.Arrays;
import java.util.Collections;

public final class ModulePegasus extends Module {
    /**
     * tableOf looks tables up by position in this array, not by scheme name, so the element order
     * is part of the routing contract.
     */
    final RouteTable[] routeTables;

    public ModulePegasus() {
        super("pegasus", -1, new PegasusInitializer());
        // The positions here are http 0, action 1, bilibili 2, https 3 and activity 4, which
        // differs from the order of the nested classes below. Reordering this array means changing
        // every index in tableOf to match.
        this.routeTables = new RouteTable[]{new HttpRouteTable(),new ActionRouteTable(),new BilibiliRouteTable(),new HttpsRouteTable(),new ActivityRouteTable()};
    }

    @Override
    protected final RouteTable tableOf(String scheme) {
        // The constant is on the left of each equals call, so a null scheme falls through every
        // test and returns null rather than throwing. Any other unlisted scheme also returns null.
        // For example, "https" fails the first three tests and returns routeTables[3], the
        // HttpsRouteTable.
        return "http".equals(scheme) ? routeTables[0]
                : "action".equals(scheme) ? routeTables[1]
                : "bilibili".equals(scheme) ? routeTables[2]
                : "https".equals(scheme) ? routeTables[3]
                : "activity".equals(scheme) ? routeTables[4] : null;
    }

    /**
     * This table has a single route, and its first matcher segment is the host name rather than a
     * path word.
     */
    private static final class HttpRouteTable extends Module.UriRouteTable {

        public HttpRouteTable() {
            super("http");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{HotWeeklyWebActivity.class};
            paths = new String[]{"www.bilibili.com/h5/weekly-recommend"};
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "www.bilibili.com",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "h5",
                            Module.BaseRouteTable.Matcher.of(0, 0, "weekly-recommend"))));
        }
    }

    private static final class ActionRouteTable extends Module.UriRouteTable {

        public ActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            // These eight entries must stay in the same order as paths below, because matcher
            // index i refers to targets[i] and paths[i] together. Adding a route means appending
            // to both arrays and using the next free index, here 8.
            targets = new Class[]{CategoryPagerActivity.CategoryRouteHandler.class,
                    ChannelActionHandler.class,
                    ConvergeFragment.ConvergeRouteHandler.class,
                    HotTopicBubbleHandler.class,
                    RouteHandler4.class,
                    PromoIndexRouter.class,
                    PegasusRouteHandlers.SwitchHandler.class,
                    PegasusRouteHandlers.DispatchHandler.class};
            // ":tab_id" is a placeholder segment, and the tree below has no node for it. The "op"
            // leaf with index 4 is where this route ends in the tree.
            paths = new String[]{"pegasus/category/tab/",
                    "pegasus/channel",
                    "pegasus/converge_content/",
                    "pegasus/hottopic",
                    "pegasus/op/:tab_id/",
                    "pegasus/promo",
                    "pegasus/setting/autoplay/switch",
                    "pegasus/setting/recommend"};
            // "category", "setting" and "autoplay" are -1 prefix nodes. "recommend" hangs directly
            // under "setting" with index 7, so "pegasus/setting/recommend" does not pass through
            // "autoplay". "switch" (index 6) is the only child of "autoplay".
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "pegasus",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "category",
                            Module.BaseRouteTable.Matcher.of(0, 0, "tab")),
                    Module.BaseRouteTable.Matcher.of(1, 0, "channel"),
                    Module.BaseRouteTable.Matcher.of(2, 0, "converge_content"),
                    Module.BaseRouteTable.Matcher.of(3, 0, "hottopic"),
                    Module.BaseRouteTable.Matcher.of(4, 0, "op"),
                    Module.BaseRouteTable.Matcher.of(5, 0, "promo"),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "setting",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "autoplay",
                                    Module.BaseRouteTable.Matcher.of(6, 0, "switch")),
                            Module.BaseRouteTable.Matcher.of(7, 0, "recommend"))));
        }
    }

    /**
     * This table holds twelve routes, and several of them lead to the same class. A route is
     * therefore identified by its index, not by its target.
     */
    private static final class BilibiliRouteTable extends Module.UriRouteTable {

        public BilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {
            // CategoryPagerActivity sits at indexes 1, 7, 8 and 9, AdvertiseFragmentActivity at 0
            // and 10, and FakeChannelDetailActivity at 2 and 11. Removing one occurrence shifts
            // every later index, and each matcher node would then have to be renumbered.
            targets = new Class[]{AdvertiseFragmentActivity.class,
                    CategoryPagerActivity.class,
                    FakeChannelDetailActivity.class,
                    ChannelFeedRouter.class,
                    ChannelOpRouter.class,
                    HotPageActivityProxy.class,
                    DailyNewsActivity.class,
                    CategoryPagerActivity.class,
                    CategoryPagerActivity.class,
                    CategoryPagerActivity.class,
                    AdvertiseFragmentActivity.class,
                    FakeChannelDetailActivity.class};
            // The placeholders ":p_tid", ":tagId" and ":dailyId" get no matcher nodes. Each
            // route's node is the literal segment just before its placeholder, for example
            // "catalog" with index 1.
            paths = new String[]{"advertise/home/",
                    "catalog/:p_tid",
                    "pegasus/channel/:tagId/",
                    "pegasus/channel/feed/:tagId/",
                    "pegasus/channel/op/:tab_id/",
                    "pegasus/hotpage",
                    "pegasus/list/daily/:dailyId/",
                    "pgc/bangumi/",
                    "pgc/domestic/",
                    "region/",
                    "region/ad",
                    "tag/:tagId/"};
            // Six root nodes need Arrays.asList instead of singletonList. Some nodes carry a route
            // and also have children. "channel" is index 2 (paths[2] "pegasus/channel/:tagId/"),
            // while its children "feed" and "op" are 3 and 4. "region" is index 9 and its child
            // "ad" is 10.
            matcher.children = Arrays.asList(
                    Module.BaseRouteTable.Matcher.of(-1, 0, "advertise",
                            Module.BaseRouteTable.Matcher.of(0, 0, "home")),
                    Module.BaseRouteTable.Matcher.of(1, 0, "catalog"),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "pegasus",
                            Module.BaseRouteTable.Matcher.of(2, 0, "channel",
                                    Module.BaseRouteTable.Matcher.of(3, 0, "feed"),
                                    Module.BaseRouteTable.Matcher.of(4, 0, "op")),
                            Module.BaseRouteTable.Matcher.of(5, 0, "hotpage"),
                            Module.BaseRouteTable.Matcher.of(-1, 0, "list",
                                    Module.BaseRouteTable.Matcher.of(6, 0, "daily"))),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "pgc",
                            Module.BaseRouteTable.Matcher.of(7, 0, "bangumi"),
                            Module.BaseRouteTable.Matcher.of(8, 0, "domestic")),
                    Module.BaseRouteTable.Matcher.of(9, 0, "region",
                            Module.BaseRouteTable.Matcher.of(10, 0, "ad")),
                    Module.BaseRouteTable.Matcher.of(11, 0, "tag"));
        }
    }

    /**
     * This table has a single route, which opens CategoryPagerActivity through the activity
     * scheme. The bilibili table opens the same class for its catalog, pgc and region paths.
     */
    private static final class ActivityRouteTable extends Module.UriRouteTable {

        public ActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{CategoryPagerActivity.class};
            paths = new String[]{"main/category-pager/"};
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                    Module.BaseRouteTable.Matcher.of(0, 0, "category-pager")));
        }
    }

    /**
     * This table's targets, paths and tree are identical to HttpRouteTable's. A change to the
     * weekly-recommend route has to be made in both tables, or http and https links will behave
     * differently.
     */
    private static final class HttpsRouteTable extends Module.UriRouteTable {

        public HttpsRouteTable() {
            super("https");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{HotWeeklyWebActivity.class};
            paths = new String[]{"www.bilibili.com/h5/weekly-recommend"};
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "www.bilibili.com",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "h5",
                            Module.BaseRouteTable.Matcher.of(0, 0, "weekly-recommend"))));
        }
    }
}

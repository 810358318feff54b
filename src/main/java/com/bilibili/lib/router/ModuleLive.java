/*
 * Registers the live module's routes under five URI schemes, mapping each known path to an
 * activity, fragment handler or action class. The constructor builds one UriRouteTable subclass
 * per scheme into routeTables, and tableOf returns the entry whose slot matches the scheme string,
 * so the slot numbers in both places must agree. Each table's initRoutes fills two parallel
 * arrays, targets and paths, where one index pairs a class with its path pattern. It then builds a
 * tree of Matcher nodes, one per path segment, whose first argument is an index into those arrays.
 * The http and https tables hold the same 21 routes and the same tree.
 */
package com.bilibili.lib.router;

import app.player.RoomIdRouteHandler;
import app.player.FloatingStateRouteHandler;
import app.player.RouteFloatPlayerHandler;
import app.player.RouteCloseLiveHandler;
import app.player.RouteCloseAndReleaseHandler;
import app.player.LiveInitializer;
import app.player.LiveNativeLinkAction;
import app.player.LiveAreaAction;
import app.player.LiveAttentionAction;
import app.player.LiveVipPageAction;
import app.player.LiveCenterAction;
import app.player.LiveNewRoomAction;
import app.player.LiveWebViewAction;
import app.player.LiveSearchResultFragment;

import com.bilibili.norraria.videoliveplayer.routers.action.RechargeAction;
import com.bilibili.norraria.videoliveplayer.routers.action.LiveActionHandler;
import com.bilibili.norraria.videoliveplayer.ui.live.LiveAllActivity;
import com.bilibili.bililive.videoliveplayer.ui.live.area.LiveAreaActivity;
import com.bilibili.norraria.videoliveplayer.ui.live.area.LiveAreaVideoListActivity;
import com.bilibili.norraria.videoliveplayer.ui.live.center.LiveExchangeSilverActivity;
import com.bilibili.norraria.videoliveplayer.ui.live.center.LivePayRecordActivity;
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment;
import com.bilibili.norraria.videoliveplayer.ui.live.tag.LiveAllTagActivity;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveBp2GoldActivity;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveCenterRouterSingleFragmentActivity;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveTitleActivityV2;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveUpAnnounceEditActivity;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3;
import com.bilibili.norraria.videoliveplayer.ui.userfeedback.LiveUserFeedBackActivity;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleLive extends Module {
    /**
     * Fixed at five slots, one per scheme handled in tableOf; adding a scheme needs a larger
     * array, a new assignment in the constructor and a new branch in tableOf.
     */
    final RouteTable[] routeTables = new RouteTable[5];

    // Picks the route table for a URI scheme, or null if the scheme is not handled.
    @Override
    protected RouteTable tableOf(final String scheme) {
        // Calling equals on the constant means a null scheme falls through every branch to the
        // final null instead of throwing, and matching is case-sensitive, so "HTTP" also gets
        // null.
        if ("http".equals(scheme)) {
            return routeTables[0];
        } else if ("action".equals(scheme)) {
            return routeTables[1];
        } else if ("bilibili".equals(scheme)) {
            return routeTables[2];
        } else if ("https".equals(scheme)) {
            return routeTables[3];
        } else if ("activity".equals(scheme)) {
            return routeTables[4];
        }
        return null;
    }

    public ModuleLive() {
        // The three arguments are handed to Module unchanged. The routeTables array is created
        // only after super returns, so its slots are filled from here on.
        super("live", -1, new LiveInitializer());
        // Slot order must match tableOf: 0 http, 1 action, 2 bilibili, 3 https, 4 activity.
        routeTables[0] = new HttpRouteTable();
        routeTables[1] = new ActionRouteTable();
        routeTables[2] = new BilibiliRouteTable();
        routeTables[3] = new HttpsRouteTable();
        routeTables[4] = new ActivityRouteTable();
    }

    private static class HttpRouteTable extends UriRouteTable {
        public HttpRouteTable() {
            // The scheme passed up is the same string tableOf checks for slot 0.
            super("http");
        }
        @Override
        protected final void initRoutes() {
            // Both arrays are sized to exactly the routes listed, and every index from 0 to 20 is
            // written below. The Matcher tree reuses these indices, so adding a route means
            // growing both arrays and adding a tree node that carries the new index.
            targets = new Class[21];
            paths = new String[21];
            // Three patterns end in the :extra_room_id placeholder (slots 0, 5 and 20). In the
            // tree, the segment just before the placeholder (the host, "h5" and "m") carries the
            // route index, and the placeholder has no node of its own.
            targets[0] = LiveRoomActivityV3.class;
            paths[0] = "live.bilibili.com/:extra_room_id/";
            targets[1] = LiveAllActivity.class;
            paths[1] = "live.bilibili.com/app/all-live/";
            targets[2] = LiveAreaVideoListActivity.class;
            // The tree node for this route is the plain segment "area"; the pattern's trailing
            // question mark has no counterpart in the tree.
            paths[2] = "live.bilibili.com/app/area?";
            // Many paths below share LiveCenterRouterSingleFragmentActivity as their target, but
            // each keeps its own slot and its own tree node, so they remain separate routes.
            targets[3] = LiveCenterRouterSingleFragmentActivity.class;
            paths[3] = "live.bilibili.com/app/myfollow";
            targets[4] = LiveAllTagActivity.class;
            paths[4] = "live.bilibili.com/app/mytag/";
            targets[5] = LiveRoomActivityV3.class;
            paths[5] = "live.bilibili.com/h5/:extra_room_id/";
            targets[6] = LiveCenterRouterSingleFragmentActivity.class;
            paths[6] = "live.bilibili.com/live/user-center/my-info/award";
            targets[7] = LiveCenterRouterSingleFragmentActivity.class;
            paths[7] = "live.bilibili.com/live/user-center/my-info/operation/beats-storm-edit";
            // Slots 8, 11, 16 and 18 are the only user-center routes with dedicated activities.
            // All other user-center paths go to the shared single-fragment activity.
            targets[8] = LiveBp2GoldActivity.class;
            paths[8] = "live.bilibili.com/live/user-center/my-info/operation/bp-exchange-gold-seeds";
            targets[9] = LiveCenterRouterSingleFragmentActivity.class;
            paths[9] = "live.bilibili.com/live/user-center/my-info/operation/gold-seeds";
            targets[10] = LiveCenterRouterSingleFragmentActivity.class;
            paths[10] = "live.bilibili.com/live/user-center/my-info/operation/host-announcement";
            targets[11] = LivePayRecordActivity.class;
            paths[11] = "live.bilibili.com/live/user-center/my-info/operation/payment-detail";
            targets[12] = LiveCenterRouterSingleFragmentActivity.class;
            paths[12] = "live.bilibili.com/live/user-center/my-info/operation/reminderAttestation";
            targets[13] = LiveCenterRouterSingleFragmentActivity.class;
            paths[13] = "live.bilibili.com/live/user-center/my-info/operation/room-set";
            targets[14] = LiveCenterRouterSingleFragmentActivity.class;
            paths[14] = "live.bilibili.com/live/user-center/my-info/operation/seaPatrol";
            targets[15] = LiveCenterRouterSingleFragmentActivity.class;
            paths[15] = "live.bilibili.com/live/user-center/my-info/operation/seed-market";
            targets[16] = LiveExchangeSilverActivity.class;
            paths[16] = "live.bilibili.com/live/user-center/my-info/operation/silver-seeds";
            targets[17] = LiveCenterRouterSingleFragmentActivity.class;
            paths[17] = "live.bilibili.com/live/user-center/my-info/operation/watch-history";
            targets[18] = LiveTitleActivityV2.class;
            paths[18] = "live.bilibili.com/live/user-center/wearing-center/library";
            targets[19] = LiveCenterRouterSingleFragmentActivity.class;
            paths[19] = "live.bilibili.com/live/user-center/wearing-center/my-medal";
            targets[20] = LiveRoomActivityV3.class;
            paths[20] = "live.bilibili.com/m/:extra_room_id/";
            // Path segment tree; index -1 marks a segment with no target of its own.
            matcher.children = Collections.singletonList(
                    Matcher.of(0, 0, "live.bilibili.com", Matcher.of(-1, 0, "app", Matcher.of(1, 0, "all-live"), Matcher.of(2, 0, "area"), Matcher.of(3, 0, "myfollow"), Matcher.of(4, 0, "mytag")), Matcher.of(5, 0, "h5"), Matcher.of(-1, 0, "live", Matcher.of(-1, 0, "user-center", Matcher.of(-1, 0, "my-info", Matcher.of(6, 0, "award"), Matcher.of(-1, 0, "operation", Matcher.of(7, 0, "beats-storm-edit"), Matcher.of(8, 0, "bp-exchange-gold-seeds"), Matcher.of(9, 0, "gold-seeds"), Matcher.of(10, 0, "host-announcement"), Matcher.of(11, 0, "payment-detail"), Matcher.of(12, 0, "reminderAttestation"), Matcher.of(13, 0, "room-set"), Matcher.of(14, 0, "seaPatrol"), Matcher.of(15, 0, "seed-market"), Matcher.of(16, 0, "silver-seeds"), Matcher.of(17, 0, "watch-history"))), Matcher.of(-1, 0, "wearing-center", Matcher.of(18, 0, "library"), Matcher.of(19, 0, "my-medal")))), Matcher.of(20, 0, "m")
            ));
        }
    }
    /**
     * Action-scheme routes point at handler and action classes rather than screens, including
     * nested RouteHandler classes of fragments.
     */
    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() {
            super("action");
        }
        @Override
        protected final void initRoutes() {
            // The raw Class array accepts any class, and nothing here checks what kind of target
            // each slot holds.
            targets = new Class[16];
            paths = new String[16];
            targets[0] = RechargeAction.class;
            paths[0] = "live/BBRecharge";
            targets[1] = LiveCenterAction.class;
            paths[1] = "live/center";
            targets[2] = RoomIdRouteHandler.class;
            paths[2] = "live/float-live/get-room-id";
            targets[3] = FloatingStateRouteHandler.class;
            paths[3] = "live/float-live/is-shown";
            targets[4] = RouteFloatPlayerHandler.class;
            paths[4] = "live/float-live/start";
            targets[5] = RouteCloseLiveHandler.class;
            paths[5] = "live/float-live/stop";
            targets[6] = RouteCloseAndReleaseHandler.class;
            paths[6] = "live/float-live/update-window-size";
            targets[7] = LiveHomeFragment.LiveHomeRouteHandler.class;
            paths[7] = "live/home";
            targets[8] = LiveAreaAction.class;
            // This pattern and paths[10] end in a slash, while their tree nodes are the bare
            // segments "live-area" and "live-room".
            paths[8] = "live/live-area/";
            targets[9] = LiveAttentionAction.class;
            paths[9] = "live/live-attention-anchor";
            targets[10] = LiveNewRoomAction.class;
            paths[10] = "live/live-room/";
            targets[11] = LiveActionHandler.class;
            paths[11] = "live/live_room_live_window";
            targets[12] = LiveNativeLinkAction.class;
            paths[12] = "live/open-app-link";
            targets[13] = LiveVipPageAction.class;
            paths[13] = "live/user-center/buy_vip";
            targets[14] = LiveWebViewAction.class;
            paths[14] = "live/webview-invoke-native";
            // This is the only route outside the live prefix, so it needs a second root node in
            // the tree.
            targets[15] = LiveSearchResultFragment.RouteHandler.class;
            paths[15] = "search-result/live";
            // Arrays.asList is used because this table has two top-level segments, live and
            // search-result; the tables with one root use Collections.singletonList. Nested nodes
            // follow the slash-separated segments of each path. For example, paths[4]
            // "live/float-live/start" is reached through live, then float-live, to the node
            // holding 4, which selects RouteFloatPlayerHandler.
            matcher.children = Arrays.asList(
                    Matcher.of(-1, 0, "live", Matcher.of(0, 0, "BBRecharge"), Matcher.of(1, 0, "center"), Matcher.of(-1, 0, "float-live", Matcher.of(2, 0, "get-room-id"), Matcher.of(3, 0, "is-shown"), Matcher.of(4, 0, "start"), Matcher.of(5, 0, "stop"), Matcher.of(6, 0, "update-window-size")), Matcher.of(7, 0, "home"), Matcher.of(8, 0, "live-area"), Matcher.of(9, 0, "live-attention-anchor"), Matcher.of(10, 0, "live-room"), Matcher.of(11, 0, "live_room_live_window"), Matcher.of(12, 0, "open-app-link"), Matcher.of(-1, 0, "user-center", Matcher.of(13, 0, "buy_vip")), Matcher.of(14, 0, "webview-invoke-native")),
                    Matcher.of(-1, 0, "search-result", Matcher.of(15, 0, "live")));
        }
    }
    private static class BilibiliRouteTable extends UriRouteTable {
        public BilibiliRouteTable() {
            // This string matches the "bilibili" branch of tableOf, slot 2.
            super("bilibili");
        }
        @Override
        protected final void initRoutes() {
            // Three routes: a room by id, user feedback and the area page.
            targets = new Class[3];
            paths = new String[3];
            targets[0] = LiveRoomActivityV3.class;
            paths[0] = "live/:extra_room_id";
            targets[1] = LiveUserFeedBackActivity.class;
            paths[1] = "live/user-feedback/";
            targets[2] = LiveAreaActivity.class;
            paths[2] = "livearea";
            // The live node both ends route 0 (live/:extra_room_id) and parents user-feedback for
            // route 1, so it holds 0 rather than -1. livearea is a separate top-level segment,
            // matching paths[2], which has no slash.
            matcher.children = Arrays.asList(
                    Matcher.of(0, 0, "live", Matcher.of(1, 0, "user-feedback")),
                    Matcher.of(2, 0, "livearea"));
        }
    }

    /**
     * Holds the same 21 paths, targets and tree as HttpRouteTable, index for index. A change to
     * one table needs the same change to the other, or the two schemes resolve differently.
     */
    private static class HttpsRouteTable extends UriRouteTable {
        public HttpsRouteTable() {
            // This string matches the "https" branch of tableOf, slot 3.
            super("https");
        }
        @Override
        protected final void initRoutes() {
            targets = new Class[21];
            paths = new String[21];
            // Slots 0, 5 and 20 again end in :extra_room_id, all pointing at LiveRoomActivityV3.
            targets[0] = LiveRoomActivityV3.class;
            paths[0] = "live.bilibili.com/:extra_room_id/";
            targets[1] = LiveAllActivity.class;
            paths[1] = "live.bilibili.com/app/all-live/";
            targets[2] = LiveAreaVideoListActivity.class;
            paths[2] = "live.bilibili.com/app/area?";
            targets[3] = LiveCenterRouterSingleFragmentActivity.class;
            paths[3] = "live.bilibili.com/app/myfollow";
            targets[4] = LiveAllTagActivity.class;
            paths[4] = "live.bilibili.com/app/mytag/";
            targets[5] = LiveRoomActivityV3.class;
            paths[5] = "live.bilibili.com/h5/:extra_room_id/";
            targets[6] = LiveCenterRouterSingleFragmentActivity.class;
            paths[6] = "live.bilibili.com/live/user-center/my-info/award";
            targets[7] = LiveCenterRouterSingleFragmentActivity.class;
            paths[7] = "live.bilibili.com/live/user-center/my-info/operation/beats-storm-edit";
            targets[8] = LiveBp2GoldActivity.class;
            paths[8] = "live.bilibili.com/live/user-center/my-info/operation/bp-exchange-gold-seeds";
            targets[9] = LiveCenterRouterSingleFragmentActivity.class;
            paths[9] = "live.bilibili.com/live/user-center/my-info/operation/gold-seeds";
            targets[10] = LiveCenterRouterSingleFragmentActivity.class;
            paths[10] = "live.bilibili.com/live/user-center/my-info/operation/host-announcement";
            targets[11] = LivePayRecordActivity.class;
            paths[11] = "live.bilibili.com/live/user-center/my-info/operation/payment-detail";
            targets[12] = LiveCenterRouterSingleFragmentActivity.class;
            paths[12] = "live.bilibili.com/live/user-center/my-info/operation/reminderAttestation";
            targets[13] = LiveCenterRouterSingleFragmentActivity.class;
            paths[13] = "live.bilibili.com/live/user-center/my-info/operation/room-set";
            targets[14] = LiveCenterRouterSingleFragmentActivity.class;
            paths[14] = "live.bilibili.com/live/user-center/my-info/operation/seaPatrol";
            targets[15] = LiveCenterRouterSingleFragmentActivity.class;
            paths[15] = "live.bilibili.com/live/user-center/my-info/operation/seed-market";
            targets[16] = LiveExchangeSilverActivity.class;
            paths[16] = "live.bilibili.com/live/user-center/my-info/operation/silver-seeds";
            targets[17] = LiveCenterRouterSingleFragmentActivity.class;
            paths[17] = "live.bilibili.com/live/user-center/my-info/operation/watch-history";
            targets[18] = LiveTitleActivityV2.class;
            paths[18] = "live.bilibili.com/live/user-center/wearing-center/library";
            targets[19] = LiveCenterRouterSingleFragmentActivity.class;
            paths[19] = "live.bilibili.com/live/user-center/wearing-center/my-medal";
            targets[20] = LiveRoomActivityV3.class;
            paths[20] = "live.bilibili.com/m/:extra_room_id/";
            // This tree is identical to the http tree, with the host as the single root.
            matcher.children = Collections.singletonList(
                    Matcher.of(0, 0, "live.bilibili.com", Matcher.of(-1, 0, "app", Matcher.of(1, 0, "all-live"), Matcher.of(2, 0, "area"), Matcher.of(3, 0, "myfollow"), Matcher.of(4, 0, "mytag")), Matcher.of(5, 0, "h5"), Matcher.of(-1, 0, "live", Matcher.of(-1, 0, "user-center", Matcher.of(-1, 0, "my-info", Matcher.of(6, 0, "award"), Matcher.of(-1, 0, "operation", Matcher.of(7, 0, "beats-storm-edit"), Matcher.of(8, 0, "bp-exchange-gold-seeds"), Matcher.of(9, 0, "gold-seeds"), Matcher.of(10, 0, "host-announcement"), Matcher.of(11, 0, "payment-detail"), Matcher.of(12, 0, "reminderAttestation"), Matcher.of(13, 0, "room-set"), Matcher.of(14, 0, "seaPatrol"), Matcher.of(15, 0, "seed-market"), Matcher.of(16, 0, "silver-seeds"), Matcher.of(17, 0, "watch-history"))), Matcher.of(-1, 0, "wearing-center", Matcher.of(18, 0, "library"), Matcher.of(19, 0, "my-medal")))), Matcher.of(20, 0, "m")
            ));
        }
    }
    /**
     * The only table whose targets are all activities reached by plain path names, with no host
     * and no placeholder.
     */
    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() {
            super("activity");
        }
        @Override
        protected final void initRoutes() {
            // Six routes, all under the live segment. The root carries -1, and each child holds
            // its own slot. For example, "live/live-area-video-list" reaches node 4, which selects
            // LiveAreaVideoListActivity.
            targets = new Class[6];
            paths = new String[6];
            targets[0] = LiveAllActivity.class;
            paths[0] = "live/all";
            targets[1] = LiveExchangeSilverActivity.class;
            paths[1] = "live/exchange-silver";
            targets[2] = LiveUpAnnounceEditActivity.class;
            paths[2] = "live/live-announce-edit";
            targets[3] = LiveAreaActivity.class;
            paths[3] = "live/live-area";
            targets[4] = LiveAreaVideoListActivity.class;
            paths[4] = "live/live-area-video-list";
            targets[5] = LiveRoomActivityV3.class;
            // This reaches LiveRoomActivityV3 with a fixed path, unlike the http, https and
            // bilibili entries that end in :extra_room_id.
            paths[5] = "live/live-room";
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "live", Matcher.of(0, 0, "all"), Matcher.of(1, 0, "exchange-silver"), Matcher.of(2, 0, "live-announce-edit"), Matcher.of(3, 0, "live-area"), Matcher.of(4, 0, "live-area-video-list"), Matcher.of(5, 0, "live-room"))
            );
        }
    }
}

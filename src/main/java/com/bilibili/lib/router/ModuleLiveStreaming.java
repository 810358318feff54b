/*
 * Registers the liveStreaming module's routes for the activity and bilibili schemes, passing a
 * LiveStreamingRouteHandler to Module. The constructor stores one route table per scheme, and
 * tableOf picks the table by scheme string. Each table pairs target classes with paths by index
 * and mirrors those paths in a Matcher segment tree.
 */
package com.bilibili.lib.router;

import app.player.LiveStreamingRouteHandler;

import com.bilibili.bilibililive.ui.livestreaming.home.StreamingHomeForMainActivity;
import com.bilibili.bilibililive.ui.profile.IdentifyLiveRoomActivity;
import com.bilibili.bilibililive.ui.upcover.UploadPictureActivity;

import java.util.Collections;

public final class ModuleLiveStreaming extends Module {
    /**
     * Two slots, 0 for activity and 1 for bilibili, kept in step with tableOf and the constructor.
     */
    final RouteTable[] routeTables = new RouteTable[2];

    // Picks the route table for a URI scheme, or null if the scheme is not handled.
    @Override
    protected RouteTable tableOf(final String scheme) {
        // A null or differently cased scheme matches neither branch and yields null.
        if ("activity".equals(scheme)) {
            return routeTables[0];
        } else if ("bilibili".equals(scheme)) {
            return routeTables[1];
        }
        return null;
    }

    public ModuleLiveStreaming() {
        super("liveStreaming", -1, new LiveStreamingRouteHandler());
        routeTables[0] = new LiveStreamingActivityRouteTable();
        routeTables[1] = new LiveStreamingBilibiliRouteTable();
    }

    private static class LiveStreamingActivityRouteTable extends UriRouteTable {
        public LiveStreamingActivityRouteTable() {
            super("activity");
        }
        @Override
        protected final void initRoutes() {
            // Indices 0 to 2 are the numbers in the Matcher nodes below. The liveStreaming root
            // holds -1 because no route ends there.
            targets = new Class[3];
            paths = new String[3];
            targets[0] = StreamingHomeForMainActivity.class;
            paths[0] = "liveStreaming/home";
            targets[1] = IdentifyLiveRoomActivity.class;
            paths[1] = "liveStreaming/live-room-identify";
            targets[2] = UploadPictureActivity.class;
            paths[2] = "liveStreaming/live-upload-pic";
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "liveStreaming", Matcher.of(0, 0, "home"), Matcher.of(1, 0, "live-room-identify"), Matcher.of(2, 0, "live-upload-pic"))
            );
        }
    }

    private static class LiveStreamingBilibiliRouteTable extends UriRouteTable {
        public LiveStreamingBilibiliRouteTable() {
            super("bilibili");
        }
        @Override
        protected final void initRoutes() {
            targets = new Class[1];
            paths = new String[1];
            // IdentifyLiveRoomActivity is also target 1 of the activity table, so both
            // "liveStreaming/live-room-identify" and "user_center/auth/realname" reach it.
            targets[0] = IdentifyLiveRoomActivity.class;
            paths[0] = "user_center/auth/realname";
            // user_center and auth are intermediate nodes; only the realname leaf maps to slot 0.
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "user_center", Matcher.of(-1, 0, "auth", Matcher.of(0, 0, "realname")))
            );
        }
    }
}

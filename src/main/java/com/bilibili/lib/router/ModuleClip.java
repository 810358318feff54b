/*
 * Registers the "clip" module's routes. The constructor builds five route tables, one per URI
 * scheme (action, http, bilibili, https, activity), and tableOf returns a scheme's table from its
 * fixed slot, or null. Each table's initRoutes fills three parallel structures that must stay
 * aligned: targets holds the classes, paths holds the route strings, and matcher.children holds a
 * tree of path segments. Each tree node carries the index of the entry it ends at, or -1 when the
 * segment is only a prefix. The http and https tables hold the same routes.
 */
package com.bilibili.lib.router;

import app.player.ClipGoToNewVideoRouter;

import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleClip extends Module {
    /**
     * One slot per scheme. The slot the constructor stores a table in is the slot tableOf reads,
     * so reordering either side alone sends a scheme to the wrong table.
     */
    final RouteTable[] routeTables = new RouteTable[5];
    public ModuleClip() {
        // Hands a new ClipGoToNewVideoRouter instance to the base constructor as its third
        // argument.
        super("clip", -1, new ClipGoToNewVideoRouter());
        routeTables[0] = new ActionRouteTable();
        routeTables[1] = new HttpRouteTable();
        routeTables[2] = new AppSchemeRouteTable();
        routeTables[3] = new HttpsRouteTable();
        routeTables[4] = new ActivityRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        // Case-sensitive comparisons with the literal first, so a null scheme matches nothing and
        // reaches the null return instead of throwing.
        if ("action".equals(scheme)) {
            return routeTables[0];
        } else if ("http".equals(scheme)) {
            return routeTables[1];
        } else if ("bilibili".equals(scheme)) {
            return routeTables[2];
        } else if ("https".equals(scheme)) {
            return routeTables[3];
        } else if ("activity".equals(scheme)) {
            return routeTables[4];
        }
        // Any scheme outside the five, for example "ftp" or "HTTP", yields null, and callers must
        // treat that as no route table.
        return null;
    }

    // action://clip/**, action://clipVideo/**
    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() { super("action"); }

        @Override protected final void initRoutes() {
            // Entry i here pairs with paths[i] and with the Matcher node whose first argument is
            // i. Inserting a route means shifting every later index in all three places.
            targets = new Class[]{
                    app.player.PersonClipFragment.RouteHandler.class,       // [0] clip/clip-personal-zoom
                    app.player.ClipReportRouteHandler.class,                // [1] clip/clip-player-report
                    app.player.ClipContributeFragment.ContributeFragmentRouter.class, // [2] clip/clip-submission-video
                    app.player.ClipVideoIntentAction.class,                 // [3] clip/clipvideo
                    app.player.LiveFragmentAction.class,                    // [4] clip/fragment-resolver
                    com.bilibili.bplus.clipvideo.ui.draft.DraftListFragment.DraftRouteHandler.class,   // [5] clipVideo/clip-submission-draft
                    app.player.ClipRouteActions.PublishFragmentAction.class,// [6] clipVideo/upper-record
                    app.player.ClipRouteActions.DraftEnabledAction.class,   // [7] clipVideo/upper-record-support
            };
            // Entries 0 and 4 keep a trailing slash, while the Matcher nodes hold only the bare
            // segment names.
            paths = new String[]{
                    "clip/clip-personal-zoom/",         // [0] action://clip/clip-personal-zoom
                    "clip/clip-player-report",           // [1] action://clip/clip-player-report
                    "clip/clip-submission-video",      // [2] action://clip/clip-submission-video
                    "clip/clipvideo",                  // [3] action://clip/clipvideo
                    "clip/fragment-resolver/",          // [4] action://clip/fragment-resolver
                    "clipVideo/clip-submission-draft", // [5] action://clipVideo/clip-submission-draft
                    "clipVideo/upper-record",          // [6] action://clipVideo/upper-record
                    "clipVideo/upper-record-support", // [7] action://clipVideo/upper-record-support
            };
            // There are two roots, "clip" and "clipVideo", told apart only by exact spelling. Both
            // carry -1 because neither is a route on its own. The chain clipVideo then
            // upper-record ends at index 6, which is paths[6] and PublishFragmentAction.
            // Arrays.asList returns a fixed-size list, so no root can be added to it later.
            matcher.children = Arrays.asList(
                    Matcher.of(-1, 0, "clip",
                            Matcher.of(0, 0, "clip-personal-zoom"),
                            Matcher.of(1, 0, "clip-player-report"),
                            Matcher.of(2, 0, "clip-submission-video"),
                            Matcher.of(3, 0, "clipvideo"),
                            Matcher.of(4, 0, "fragment-resolver")
                    ),
                    // --- clipVideo --- //
                    Matcher.of(-1, 0,"clipVideo",               // clipVideo
                            Matcher.of(5, 0, "clip-submission-draft"),  // clip-submission-draft
                            Matcher.of(6, 0, "upper-record"),           // upper-record
                            Matcher.of(7, 0, "upper-record-support")    // upper-record-support
                    )
                    // --- clipVideo --- //
            );
        }
    }

    // clip/**, cliparea
    private static class AppSchemeRouteTable extends UriRouteTable {
        public AppSchemeRouteTable() { super("bilibili"); }

        @Override protected final void initRoutes() {
            // Index 0 is the bare "clip" route, handled by ClipIntentUrlBridgeActivity, and "clip"
            // is also the parent segment of indexes 1 and 2.
            targets = new Class[]{
                    com.bilibili.bplus.clipvideo.ui.detail.ClipIntentUrlBridgeActivity.class, // [0] clip
                    com.bilibili.bplus.clipvideo.ui.createcenter.ClipVideoSubmissionActivity.class, // [1] clip/creative_center
                    app.player.ClipCollectFragment.CollectFragmentRouter.class, // [2] clip/favorite
                    com.bilibili.bplus.clipvideo.ui.videos.ClipVideoActivity.class, // [3] cliparea
            };
            paths = new String[]{
                    "clip",
                    "clip/creative_center",
                    "clip/favorite",
                    "cliparea/",
            };
            // Unlike in the action table, the "clip" root carries index 0 rather than -1, so
            // entries end both at "clip" itself and at its "creative_center" and "favorite"
            // children. "cliparea" is a separate root, not a child of "clip".
            matcher.children = Arrays.asList(
                    Matcher.of(0, 0, "clip",
                            Matcher.of(1, 0, "creative_center"),
                            Matcher.of(2, 0, "favorite")
                    ),
                    Matcher.of(3, 0, "cliparea")
            );
        }
    }

    private static class HttpRouteTable extends UriRouteTable {
        public HttpRouteTable() { super("http"); }

        @Override protected final void initRoutes() {
            // Both entries open ClipDetailActivity; only the path that leads there differs.
            targets = new Class[]{
                    com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity.class, // [0] h5/vcdetail
                    com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity.class, // [1] mobile/detail
            };
            paths = new String[]{
                    "vc.bilibili.com/h5/vcdetail",
                    "vc.bilibili.com/mobile/detail",
            };
            // The first segment of each path is the host "vc.bilibili.com", so the tree roots at
            // the host and only the leaves "vcdetail" and "detail" carry indexes.
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "vc.bilibili.com",
                            Matcher.of(-1, 0, "h5",
                                    Matcher.of(0, 0, "vcdetail")
                            ),
                            Matcher.of(-1, 0, "mobile",
                                    Matcher.of(1, 0, "detail")
                            )
                    )
            );
        }
    }

    private static class HttpsRouteTable extends UriRouteTable {
        public HttpsRouteTable() { super("https"); }

        @Override protected final void initRoutes() {
            // Holds the same two routes as the http table, so the two schemes route alike only
            // while both tables are edited together.
            targets = new Class[]{
                    com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity.class, // [0] h5/vcdetail
                    com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity.class, // [1] mobile/detail
            };
            paths = new String[]{
                    "vc.bilibili.com/h5/vcdetail",
                    "vc.bilibili.com/mobile/detail",
            };
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "vc.bilibili.com",
                            Matcher.of(-1, 0, "h5",
                                    Matcher.of(0, 0, "vcdetail")
                            ),
                            Matcher.of(-1, 0, "mobile",
                                    Matcher.of(1, 0, "detail")
                            )
                    )
            );
        }
    }


    // activity://clip/**,
    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() { super("activity"); }

        @Override protected final void initRoutes() {
            // Holds activity classes only. Index 0 and index 1 repeat the bilibili table's
            // cliparea and creative_center targets.
            targets = new Class[]{
                    com.bilibili.bplus.clipvideo.ui.videos.ClipVideoActivity.class, // [0] clip/clipvideo
                    com.bilibili.bplus.clipvideo.ui.createcenter.ClipVideoSubmissionActivity.class, // [1] clip/creative_center
                    com.bilibili.bplus.clipvideo.ui.draft.DraftBoxActivity.class, // [2] clip/draft-box
                    com.bilibili.bplus.clipvideo.ui.tops.ClipTopListActivity.class, // [3] clip/go-to-clip-top
                    com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity.class, // [4] clip/go-to-new-clip-video
            };
            paths = new String[]{
                    "clip/clipvideo", // [0] activity://clip/clipvideo
                    "clip/creative_center", // [1] activity://clip/creative_center
                    "clip/draft-box", // [2] activity://clip/draft-box
                    "clip/go-to-clip-top", // [3] activity://clip/go-to-clip-top
                    "clip/go-to-new-clip-video", // [4] activity://clip/go-to-new-clip-video
            };
            // There is a single "clip" root with -1, so no entry ends at the bare segment, and
            // each of its five children carries its own index from 0 to 4.
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "clip",
                            Matcher.of(0, 0, "clipvideo"),
                            Matcher.of(1, 0, "creative_center"),
                            Matcher.of(2, 0, "draft-box"),
                            Matcher.of(3, 0, "go-to-clip-top"),
                            Matcher.of(4, 0, "go-to-new-clip-video")
                    )
            );
        }
    }

}

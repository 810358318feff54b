/*
 * Declares the route tables of the uper module, one per scheme: http, action, bilibili, https and
 * activity. tableOf picks a table by exact, case-sensitive scheme name and returns null for any
 * other scheme. Each table's initRoutes fills parallel targets and paths arrays and builds a tree
 * of Matcher nodes, one per path segment, whose first argument is the index into those arrays, or
 * -1 where no path ends at that segment.
 */
package com.bilibili.lib.router;

import app.player.DraftAvailableHandler;
import app.player.DraftEditRouteHandler;
import app.player.PreviewDataFetcher;
import app.player.UpperResetHandler;
import app.player.UpperInitHandler;
import app.player.UpperRouterHandler;
import app.player.UpperUpVideoAction;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.upper.activity.ArchiveEntranceActivity;
import com.bilibili.upper.activity.ArchiveManagerActivity;
import com.bilibili.upper.activity.DraftManagerActivity;
import com.bilibili.upper.activity.PortalMoreActivity;
import com.bilibili.upper.activity.UpperCenterMainActivity;
import com.bilibili.upper.contribute.picker.ui.VideoPickerActivity;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditActivity;
import com.bilibili.upper.contribute.up.ui.ManuscriptUpActivity;
import com.bilibili.upper.contribute.up.ui.UperOpenUploadAuthActivity;
import com.bilibili.upper.contribute.up.web.UperWebActivity;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleUper extends Module {

    /**
     * Indexes follow the constructor and must match the ternary chain in tableOf; moving a table
     * means changing both places.
     */
    final RouteTable[] routeTables = new RouteTable[5];

    public ModuleUper() {
        super("uper", -1, (ModuleBootstrap) null);
        routeTables[0] = new HttpRouteTable();
        routeTables[1] = new ActionRouteTable();
        routeTables[2] = new BilibiliRouteTable();
        routeTables[3] = new HttpsRouteTable();
        routeTables[4] = new ActivityRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        // For "https" the chain fails the first three tests and returns routeTables[3]; the order
        // of tests does not matter because the names are distinct.
        return "http".equals(scheme) ? routeTables[0]  :
                "action".equals(scheme) ? routeTables[1]  :
                "bilibili".equals(scheme) ? routeTables[2]  :
                "https".equals(scheme) ? routeTables[3]  :
                "activity".equals(scheme) ? routeTables[4]  :
                null;
    }

    private static class HttpRouteTable extends UriRouteTable {
        public HttpRouteTable() {
            super("http");
        }

        @Override
        protected final void initRoutes() {
            // Both arrays are sized to the route count; each index of targets pairs with the same
            // index of paths.
            targets = new Class[1];
            paths = new String[1];
            targets[0] = UpperCenterMainActivity.class;
            paths[0] = "member.bilibili.com/v/video/submit.html";
            // Walking member.bilibili.com, v, video, submit.html reaches index 0 only at the last
            // segment; the three nodes above it carry -1.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "member.bilibili.com",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "v",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "video",
                    Module.BaseRouteTable.Matcher.of(0, 0, "submit.html")))));
        }
    }

    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            // Nine routes under two top segments: indexes 0 to 5 sit under uper and 6 to 8 under
            // upper, which are separate nodes.
            targets = new Class[9];
            paths = new String[9];
            targets[0] = UpperResetHandler.class;
            paths[0] = "uper/clear/";
            targets[1] = UpperInitHandler.class;
            paths[1] = "uper/init/";
            targets[2] = PreviewDataFetcher.class;
            paths[2] = "uper/preview-data/";
            targets[3] = UpperRouterHandler.class;
            paths[3] = "uper/router-handler/";
            targets[4] = DraftAvailableHandler.class;
            paths[4] = "uper/showcreative/";
            targets[5] = UpperUpVideoAction.class;
            paths[5] = "uper/uri-resolver/";
            targets[6] = DraftEditRouteHandler.class;
            paths[6] = "upper/draft";
            // The targets at indexes 7 and 8 are nested types of UpperCenterMainActivity, the same
            // activity that index 0 of the activity table opens.
            targets[7] = UpperCenterMainActivity.RouteIntentHandler.class;
            paths[7] = "upper/main-intent/";
            targets[8] = UpperCenterMainActivity.RouteClassHandler.class;
            paths[8] = "upper/main-page/";
            // The array holds the two top-level subtrees, uper and upper; each leaf's first
            // argument equals the index of its path above.
            matcher.children = Arrays.asList(new Module.BaseRouteTable.Matcher[]{Module.BaseRouteTable.Matcher.of(-1, 0, "uper",
                    Module.BaseRouteTable.Matcher.of(0, 0, "clear"), Module.BaseRouteTable.Matcher.of(1, 0, "init"),
                    Module.BaseRouteTable.Matcher.of(2, 0, "preview-data"),
                    Module.BaseRouteTable.Matcher.of(3, 0, "router-handler"),
                    Module.BaseRouteTable.Matcher.of(4, 0, "showcreative"),
                    Module.BaseRouteTable.Matcher.of(5, 0, "uri-resolver")),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "upper", Module.BaseRouteTable.Matcher.of(6, 0, "draft"),
                    Module.BaseRouteTable.Matcher.of(7, 0, "main-intent"),
                    Module.BaseRouteTable.Matcher.of(8, 0, "main-page"))});
        }
    }

    private static class BilibiliRouteTable extends UriRouteTable {
        public BilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {
            // Both paths share uper/user_center, so the tree has one node per shared segment and
            // its two leaves hold indexes 0 and 1.
            targets = new Class[2];
            paths = new String[2];
            targets[0] = DraftManagerActivity.class;
            paths[0] = "uper/user_center/draft/";
            targets[1] = UperOpenUploadAuthActivity.class;
            paths[1] = "uper/user_center/open_launch_bili";
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "uper",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "user_center",
                    Module.BaseRouteTable.Matcher.of(0, 0, "draft"),
                    Module.BaseRouteTable.Matcher.of(1, 0, "open_launch_bili"))));
        }
    }

    private static class HttpsRouteTable extends UriRouteTable {
        public HttpsRouteTable() {
            super("https");
        }

        @Override
        protected final void initRoutes() {
            // Same target, path and tree as the http table; each scheme keeps its own table, so a
            // change to this route must be made in both.
            targets = new Class[1];
            paths = new String[1];
            targets[0] = UpperCenterMainActivity.class;
            paths[0] = "member.bilibili.com/v/video/submit.html";
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "member.bilibili.com",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "v",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "video",
                    Module.BaseRouteTable.Matcher.of(0, 0, "submit.html")))));
        }
    }

    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            // Index 0 is the bare uper path, so the uper node itself carries 0 instead of -1 and
            // the other routes hang below it.
            targets = new Class[8];
            paths = new String[8];
            targets[0] = UpperCenterMainActivity.class;
            paths[0] = "uper/";
            targets[1] = ArchiveEntranceActivity.class;
            paths[1] = "uper/archive-entrance/";
            targets[2] = ManuscriptEditActivity.class;
            paths[2] = "uper/manuscript-edit/";
            targets[3] = ArchiveManagerActivity.class;
            paths[3] = "uper/manuscript-list/";
            targets[4] = ManuscriptUpActivity.class;
            paths[4] = "uper/manuscript-up/";
            targets[5] = PortalMoreActivity.class;
            // The only path here with a middle segment, user_center, which gets its own -1 node
            // under uper.
            paths[5] = "uper/user_center/more_portal";
            targets[6] = VideoPickerActivity.class;
            paths[6] = "uper/video-picker/";
            targets[7] = UperWebActivity.class;
            paths[7] = "uper/web/";
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(0, 0, "uper",
                    Module.BaseRouteTable.Matcher.of(1, 0, "archive-entrance"),
                    Module.BaseRouteTable.Matcher.of(2, 0, "manuscript-edit"),
                    Module.BaseRouteTable.Matcher.of(3, 0, "manuscript-list"),
                    Module.BaseRouteTable.Matcher.of(4, 0, "manuscript-up"),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "user_center",
                    Module.BaseRouteTable.Matcher.of(5, 0, "more_portal")),
                    Module.BaseRouteTable.Matcher.of(6, 0, "video-picker"), Module.BaseRouteTable.Matcher.of(7, 0, "web")));
        }
    }
}

/*
 * Registers the following module's routes for five URI schemes: http, https, action, bilibili and
 * activity. Each nested table fills parallel targets and paths arrays in initRoutes, then builds a
 * tree of path segments whose leaf indices select a slot in those arrays. Nodes given -1 match no
 * slot and serve only as parents. The constructor passes a FollowingModuleInit to the superclass
 * and fills routeTables in an order unrelated to the scheme names. tableOf must return the slot
 * that holds the matching scheme's table.
 */
package com.bilibili.lib.router;

import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleFollowing extends Module {
    /**
     * Sixteen action routes, all under the single root "following".
     */
    private static class FollowingActionTable extends UriRouteTable {
        public FollowingActionTable() {
            super("action");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void initRoutes() {
            // Array lengths must equal the number of assignments below; a tree index equal to or
            // above 16 would point past the end.
            targets = new Class[16];
            paths = new String[16];
            targets[0] = app.player.TopicEventFragment.TopicRouteHandler.class;
            paths[0] = "following/dynamic/";
            targets[1] = com.bilibili.bplus.following.home.ui.FollowingHomeFragment.HomeTabRouteHandler.class;
            paths[1] = "following/home";
            targets[2] = app.player.LocationDetailAction.class;
            paths[2] = "following/lbs-details";
            targets[3] = app.player.SpaceLiveFragment.SpaceLiveFragmentRouter.class;
            paths[3] = "following/live_user_space_fragment/";
            // "following/publish/vote" is the only two-level route here. The tree walks
            // "following" (-1), then "publish" (-1), then "vote" (4), reaching VotePublishAction.
            // "following/publish" alone therefore has no action target, although the activity
            // table routes it.
            targets[4] = app.player.VotePublishAction.class;
            paths[4] = "following/publish/vote";
            targets[5] = com.bilibili.bplus.following.publish.view.MediaChooserActivity.BarVisibilityAction.class;
            paths[5] = "following/publish-bottom/";
            targets[6] = com.bilibili.bplus.following.publish.view.MediaChooserActivity.ClipResultAction.class;
            paths[6] = "following/publish-camera-finish/";
            targets[7] = app.player.NoLoginFollowingFragment.RecommendAction.class;
            paths[7] = "following/recommend/";
            targets[8] = app.player.ReleasePlayerAction.class;
            paths[8] = "following/release_player/";
            targets[9] = app.player.ShareCardAction.class;
            paths[9] = "following/repost-publish";
            // "repost-publish" and "repost-publish-v2" are separate sibling segments, so each
            // resolves to its own slot (9 and 10).
            targets[10] = app.player.RepostPublishV2Action.class;
            paths[10] = "following/repost-publish-v2";
            targets[11] = app.player.RepostFragment.RepostRouteHandler.class;
            paths[11] = "following/repost_fragment/";
            targets[12] = app.player.ShareToDynamicAction.class;
            paths[12] = "following/share-to-dynamic";
            targets[13] = app.player.DynamicDetailAction.class;
            paths[13] = "following/space-card-report";
            targets[14] = com.bilibili.bplus.following.topic.ui.TopicFragment.TopicRouteHandler.class;
            paths[14] = "following/topic_fragmentV2/";
            targets[15] = app.player.SpaceFragment.SpaceFragmentRouter.class;
            paths[15] = "following/user_space_fragment/";
            // Path segment tree; a leaf's index points into targets and paths
            matcher.children = Collections.<Matcher>singletonList(
                    Matcher.of(-1, 0, "following",
                            Matcher.of(0, 0, "dynamic"),
                            Matcher.of(1, 0, "home"),
                            Matcher.of(2, 0, "lbs-details"),
                            Matcher.of(3, 0, "live_user_space_fragment"),
                            Matcher.of(-1, 0, "publish",
                                    Matcher.of(4, 0, "vote")
                            ),
                            Matcher.of(5, 0, "publish-bottom"),
                            Matcher.of(6, 0, "publish-camera-finish"),
                            Matcher.of(7, 0, "recommend"),
                            Matcher.of(8, 0, "release_player"),
                            Matcher.of(9, 0, "repost-publish"),
                            Matcher.of(10, 0, "repost-publish-v2"),
                            Matcher.of(11, 0, "repost_fragment"),
                            Matcher.of(12, 0, "share-to-dynamic"),
                            Matcher.of(13, 0, "space-card-report"),
                            Matcher.of(14, 0, "topic_fragmentV2"),
                            Matcher.of(15, 0, "user_space_fragment")
                    )
            );
        }
    }

    /**
     * Activity routes span four roots, "following", "live", "painting" and "pictureshow", so the
     * tree needs a list of root nodes.
     */
    private static class FollowingActivityTable extends UriRouteTable {
        public FollowingActivityTable() {
            super("activity");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void initRoutes() {
            targets = new Class[12];
            paths = new String[12];
            // FollowingDetailActivity fills slots 0, 10 and 11, so three different paths open the
            // same class.
            targets[0] = com.bilibili.bplus.following.detail.FollowingDetailActivity.class;
            paths[0] = "following/detail";
            targets[1] = com.bilibili.bplus.following.topic.ui.FollowingTopicListActivity.class;
            paths[1] = "following/following_topic_list/";
            targets[2] = com.bilibili.bplus.following.lightBrowser.ui.LightBrowserActivity.class;
            paths[2] = "following/light_browser";
            targets[3] = com.bilibili.bplus.following.publish.view.FollowingPublishActivity.class;
            paths[3] = "following/publish";
            targets[4] = com.bilibili.bplus.following.publish.view.LocationSelectActivity.class;
            paths[4] = "following/select_location";
            targets[5] = com.bilibili.bplus.following.topic.ui.TopicNewActivity.class;
            paths[5] = "following/topic_new/";
            targets[6] = com.bilibili.bplus.following.publish.view.TopicSearchActivity.class;
            paths[6] = "following/topic_search";
            targets[7] = com.bilibili.bplus.following.publish.view.VerticalSearchActivity.class;
            paths[7] = "following/vertical_search";
            targets[8] = com.bilibili.bplus.following.publish.view.web.FollowingWebActivity.class;
            paths[8] = "following/web";
            // This route sits under "live" even though it is registered by the following module.
            targets[9] = com.bilibili.bplus.following.publish.view.VideoClipRecordPermissionCheckActivityOld.class;
            paths[9] = "live/request-record-permission/";
            targets[10] = com.bilibili.bplus.following.detail.FollowingDetailActivity.class;
            paths[10] = "painting/detail/";
            targets[11] = com.bilibili.bplus.following.detail.FollowingDetailActivity.class;
            paths[11] = "pictureshow/detail/";
            // Each root carries index -1. Under "painting" and "pictureshow", the "detail" leaf
            // holds slots 10 and 11, separate from slot 0 under "following".
            matcher.children = Arrays.asList(
                    Matcher.of(-1, 0, "following",
                            Matcher.of(0, 0, "detail"),
                            Matcher.of(1, 0, "following_topic_list"),
                            Matcher.of(2, 0, "light_browser"),
                            Matcher.of(3, 0, "publish"),
                            Matcher.of(4, 0, "select_location"),
                            Matcher.of(5, 0, "topic_new"),
                            Matcher.of(6, 0, "topic_search"),
                            Matcher.of(7, 0, "vertical_search"),
                            Matcher.of(8, 0, "web")
                    ),
                    Matcher.of(-1, 0, "live",
                            Matcher.of(9, 0, "request-record-permission")
                    ),
                    Matcher.of(-1, 0, "painting",
                            Matcher.of(10, 0, "detail")
                    ),
                    Matcher.of(-1, 0, "pictureshow",
                            Matcher.of(11, 0, "detail")
                    )
            );
        }
    }

    /**
     * Bilibili-scheme routes, several of which end in ":name" placeholder segments; the tree holds
     * only the fixed segments.
     */
    private static class FollowingBilibiliTable extends UriRouteTable {
        public FollowingBilibiliTable() {
            super("bilibili");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void initRoutes() {
            targets = new Class[14];
            paths = new String[14];
            // "album" is a top-level leaf with slot 0, not nested under any other segment.
            targets[0] = com.bilibili.bplus.following.detail.FollowingDetailActivity.class;
            paths[0] = "album/";
            targets[1] = com.bilibili.bplus.following.event.ui.FollowingVideoEventListActivityProxy.class;
            // The tree stops at "activity_detail"; the ":id" segment appears only in this path
            // string.
            paths[1] = "following/activity_detail/:id";
            targets[2] = com.bilibili.bplus.following.event.ui.FollowingEventTopicActivityProxy.class;
            paths[2] = "following/activity_landing/:topic_id";
            targets[3] = com.bilibili.bplus.following.detail.FollowingDetailActivity.class;
            paths[3] = "following/detail/:dynamicId";
            targets[4] = com.bilibili.bplus.following.topic.ui.HotTopicListActivity.class;
            paths[4] = "following/hot_topic_list";
            targets[5] = com.bilibili.bplus.following.publish.view.FollowingPublishActivity.class;
            paths[5] = "following/publishInfo";
            targets[6] = com.bilibili.bplus.following.publish.view.MediaChooserActivity.class;
            paths[6] = "following/publish_selector/";
            targets[7] = com.bilibili.bplus.following.home.ui.nologin.FollowingRecommendActivity.class;
            paths[7] = "following/recommend";
            // Slots 8 and 9 both target FollowingDealActivity, one for "repost_deal" and one for
            // "repost_square/:tab".
            targets[8] = com.bilibili.bplus.following.deal.ui.FollowingDealActivity.class;
            paths[8] = "following/repost_deal";
            targets[9] = com.bilibili.bplus.following.deal.ui.FollowingDealActivity.class;
            paths[9] = "following/repost_square/:tab";
            targets[10] = com.bilibili.bplus.following.event.ui.FollowingEventTopicDetailActivity.class;
            paths[10] = "following/topic_content_list/:id";
            targets[11] = com.bilibili.bplus.following.topic.ui.BaseTopicFragment.TopicDetailAction.class;
            paths[11] = "following/topic_detail";
            // "following2/publishInfo" and "following/publishInfo" are different roots in the tree
            // but target the same FollowingPublishActivity.
            targets[12] = com.bilibili.bplus.following.publish.view.FollowingPublishActivity.class;
            paths[12] = "following2/publishInfo";
            targets[13] = com.bilibili.bplus.following.detail.FollowingDetailActivity.class;
            paths[13] = "pictureshow/detail/:picid/";
            matcher.children = Arrays.asList(
                    Matcher.of(0, 0, "album"),
                    Matcher.of(-1, 0, "following",
                            Matcher.of(1, 0, "activity_detail"),
                            Matcher.of(2, 0, "activity_landing"),
                            Matcher.of(3, 0, "detail"),
                            Matcher.of(4, 0, "hot_topic_list"),
                            Matcher.of(5, 0, "publishInfo"),
                            Matcher.of(6, 0, "publish_selector"),
                            Matcher.of(7, 0, "recommend"),
                            Matcher.of(8, 0, "repost_deal"),
                            Matcher.of(9, 0, "repost_square"),
                            Matcher.of(10, 0, "topic_content_list"),
                            Matcher.of(11, 0, "topic_detail")
                    ),
                    Matcher.of(-1, 0, "following2",
                            Matcher.of(12, 0, "publishInfo")
                    ),
                    Matcher.of(-1, 0, "pictureshow",
                            Matcher.of(13, 0, "detail")
                    )
            );
        }
    }

    /**
     * In the http table, the host "h.videoportal.example" is the first node of the tree, so
     * matching starts from the host rather than from a module segment.
     */
    private static class FollowingHttpTable extends UriRouteTable {
        public FollowingHttpTable() {
            super("http");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void initRoutes() {
            targets = new Class[1];
            paths = new String[1];
            targets[0] = com.bilibili.bplus.following.detail.FollowingDetailActivity.class;
            // The walk goes from the host to "ywh" and then to "h5" (slot 0); ":extro_doc_id" and
            // the trailing slash have no tree node.
            paths[0] = "h.videoportal.example/ywh/h5/:extro_doc_id/";
            matcher.children = Collections.<Matcher>singletonList(
                    Matcher.of(-1, 0, "h.videoportal.example",
                            Matcher.of(-1, 0, "ywh",
                                    Matcher.of(0, 0, "h5")
                            )
                    )
            );
        }
    }

    /**
     * Carries the same h5 route as the http table, plus a second host with its own branch.
     */
    private static class FollowingHttpsTable extends UriRouteTable {
        public FollowingHttpsTable() {
            super("https");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void initRoutes() {
            targets = new Class[2];
            paths = new String[2];
            targets[0] = com.bilibili.bplus.following.detail.FollowingDetailActivity.class;
            paths[0] = "h.videoportal.example/ywh/h5/:extro_doc_id/";
            targets[1] = com.bilibili.bplus.following.event.ui.FollowingEventTopicActivityProxy.class;
            paths[1] = "www.videoportal.example/blackboard/dynamic/:topic_id";
            matcher.children = Arrays.asList(
                    Matcher.of(-1, 0, "h.videoportal.example",
                            Matcher.of(-1, 0, "ywh",
                                    Matcher.of(0, 0, "h5")
                            )
                    ),
                    Matcher.of(-1, 0, "www.videoportal.example",
                            Matcher.of(-1, 0, "blackboard",
                                    Matcher.of(1, 0, "dynamic")
                            )
                    )
            );
        }
    }

    /**
     * There are five slots, one per scheme, and their order must agree with the indices in
     * tableOf.
     */
    final RouteTable[] routeTables = new RouteTable[5];

    public ModuleFollowing() {
        super("following", -1, new app.player.FollowingModuleInit());
        // The slot order here (http, action, bilibili, https, activity) is the order tableOf
        // relies on; reordering these lines without changing tableOf would route one scheme's URIs
        // through another scheme's table.
        routeTables[0] = new FollowingHttpTable();
        routeTables[1] = new FollowingActionTable();
        routeTables[2] = new FollowingBilibiliTable();
        routeTables[3] = new FollowingHttpsTable();
        routeTables[4] = new FollowingActivityTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        // An unlisted scheme falls through to null, and so does a null scheme, since each equals
        // call is made on a literal.
        if ("http".equals(scheme)) {
            return routeTables[0];
        }
        if ("action".equals(scheme)) {
            return routeTables[1];
        }
        if ("bilibili".equals(scheme)) {
            return routeTables[2];
        }
        if ("https".equals(scheme)) {
            return routeTables[3];
        }
        if ("activity".equals(scheme)) {
            return routeTables[4];
        }
        return null;
    }
}

/*
 * Registers the bangumi module's routes with the router, split across four URI schemes: action,
 * bilibili, https and activity. The constructor builds one route table per scheme, and tableOf
 * hands back the table whose scheme string matches, or null for any other scheme. In initRoutes,
 * each table fills two parallel arrays that pair a path string with its target class. It then
 * builds a tree of Matcher nodes keyed by path segment, where the first argument of each node is
 * the slot in those arrays. Intermediate segments such as "pgc" or "review" carry -1 because no
 * slot belongs to them alone.
 */
package com.bilibili.lib.router;

import app.player.EpisodeIdRouter;
import app.player.EpisodePlayableRouter;
import app.player.MovieRecommendFragment;
import app.player.PreferenceRouter;
import app.player.RouteFragmentFactory;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity;
import com.bilibili.bangumi.ui.page.detail.BangumiDetailFragment;
import com.bilibili.bangumi.ui.page.detail.BangumiIntroduceActivity;
import com.bilibili.bangumi.ui.page.entrance.BangumiCinemaPagerActivity;
import com.bilibili.bangumi.ui.page.entrance.BangumiFragment;
import com.bilibili.bangumi.ui.page.entrance.BangumiHomeFlowFragment;
import com.bilibili.bangumi.ui.page.entrance.RecommendFragment;
import com.bilibili.bangumi.ui.page.follow.CinemaFollowFragment;
import com.bilibili.bangumi.ui.page.follow.MyFollowFragment;
import com.bilibili.bangumi.ui.page.hotrecommend.BangumiHotRecommendActivity;
import com.bilibili.bangumi.ui.page.index.BangumiCategoryIndexActivity;
import com.bilibili.bangumi.ui.page.preference.TimelinePreferenceFragment;
import com.bilibili.bangumi.ui.page.review.LongReviewListActivity;
import com.bilibili.bangumi.ui.page.review.ReviewDetailActivity;
import com.bilibili.bangumi.ui.page.review.ReviewEditorRecommendActivity;
import com.bilibili.bangumi.ui.page.review.ReviewHomeActivity;
import com.bilibili.bangumi.ui.page.review.ReviewIndexActivity;
import com.bilibili.bangumi.ui.page.review.ReviewPublishSuccessActivity;
import com.bilibili.bangumi.ui.page.review.ReviewWebViewActivity;
import com.bilibili.bangumi.ui.page.review.ShortReviewListActivity;
import com.bilibili.bangumi.ui.page.review.ShortReviewPublishActivity;
import com.bilibili.bangumi.ui.page.review.ranking.ReviewRankingActivity;
import com.bilibili.bangumi.ui.page.search.SearchFragment;
import com.bilibili.bangumi.ui.page.sponsor.BangumiSponsorRankActivity;
import com.bilibili.bangumi.ui.page.sponsor.BangumiSponsorResultActivity;
import com.bilibili.bangumi.ui.page.timeline.BangumiNewTimelineActivity;
import com.bilibili.bangumi.ui.widget.BangumiSingleFragmentActivity;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleBangumi extends Module {
    /**
     * The slot order here must agree with the indexes tableOf returns: 0 is action, 1 is bilibili,
     * 2 is https and 3 is activity.
     */
    final RouteTable[] routeTables = new RouteTable[4];

    public ModuleBangumi() {
        super("bangumi", -1, (ModuleBootstrap) null);
        routeTables[0] = new ActionRouteTable();
        routeTables[1] = new BilibiliRouteTable();
        routeTables[2] = new HttpsRouteTable();
        routeTables[3] = new ActivityRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        // Calling "literal".equals(scheme) means a null scheme fails every test and yields null
        // instead of throwing. An unlisted scheme, such as plain "http", also gets null from this
        // module.
        return "action".equals(scheme) ? routeTables[0] :
                "bilibili".equals(scheme) ? routeTables[1] :
                        "https".equals(scheme) ? routeTables[2] :
                                "activity".equals(scheme) ? routeTables[3] : null;

    }

    /**
     * Sixteen activity-scheme routes, all under the "bangumi" first segment, ten of which sit
     * further under "review".
     */
    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            // Both arrays are sized to the exact slot count. Adding a route means growing both
            // arrays, filling the same index in each, and adding a Matcher node with that index.
            // Every index in the tree must stay below the array length.
            targets = new Class[16];
            paths = new String[16];
            targets[0] = BangumiCategoryIndexActivity.class;
            paths[0] = "bangumi/category-index/";
            targets[1] = BangumiIntroduceActivity.class;
            paths[1] = "bangumi/introduce/";
            targets[2] = BangumiNewTimelineActivity.class;
            paths[2] = "bangumi/newtimeline/";
            // Slots 3 to 12 share the "review" parent node in the matcher. That node holds -1
            // because "bangumi/review" on its own has no target.
            targets[3] = ReviewHomeActivity.class;
            paths[3] = "bangumi/review/home";
            targets[4] = ReviewIndexActivity.class;
            paths[4] = "bangumi/review/index";
            targets[5] = LongReviewListActivity.class;
            paths[5] = "bangumi/review/long-list/";
            targets[6] = ReviewPublishSuccessActivity.class;
            paths[6] = "bangumi/review/publish-success/";
            targets[7] = ReviewRankingActivity.class;
            paths[7] = "bangumi/review/ranking";
            targets[8] = ReviewEditorRecommendActivity.class;
            paths[8] = "bangumi/review/recommend";
            targets[9] = ReviewDetailActivity.class;
            paths[9] = "bangumi/review/review-detail/";
            targets[10] = ShortReviewListActivity.class;
            paths[10] = "bangumi/review/short-list/";
            targets[11] = ShortReviewPublishActivity.class;
            paths[11] = "bangumi/review/short-review-publish";
            targets[12] = ReviewWebViewActivity.class;
            paths[12] = "bangumi/review/web/";
            targets[13] = BangumiSingleFragmentActivity.class;
            paths[13] = "bangumi/single-fragment/";
            targets[14] = BangumiSponsorRankActivity.class;
            paths[14] = "bangumi/sponsor-rank/";
            targets[15] = BangumiSponsorResultActivity.class;
            paths[15] = "bangumi/sponsor-result/";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "bangumi", Matcher.of(0, 0, "category-index"), Matcher.of(1, 0, "introduce"), Matcher.of(2, 0, "newtimeline"), Matcher.of(-1, 0, "review", Matcher.of(3, 0, "home"), Matcher.of(4, 0, "index"), Matcher.of(5, 0, "long-list"), Matcher.of(6, 0, "publish-success"), Matcher.of(7, 0, "ranking"), Matcher.of(8, 0, "recommend"), Matcher.of(9, 0, "review-detail"), Matcher.of(10, 0, "short-list"), Matcher.of(11, 0, "short-review-publish"), Matcher.of(12, 0, "web")), Matcher.of(13, 0, "single-fragment"), Matcher.of(14, 0, "sponsor-rank"), Matcher.of(15, 0, "sponsor-result")));
        }
    }

    private static class HttpsRouteTable extends UriRouteTable {
        public HttpsRouteTable() {
            super("https");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[1];
            paths = new String[1];
            // LongReviewListActivity is also slot 5 of the activity table, so this page is named
            // under two schemes. Each table keeps its own slot numbers.
            targets[0] = LongReviewListActivity.class;
            paths[0] = "www.bilibili.com/bangumi/media/{mediaId}";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "www.bilibili.com", Matcher.of(-1, 0, "bangumi", Matcher.of(-1, 0, "media", Matcher.of(0, 0, "{mediaId}")))));
        }
    }

    /**
     * Several paths lead to the same activity. BangumiDetailActivity fills slots 0, 1 and 11, and
     * BangumiCategoryIndexActivity fills slots 2, 5 and 9. Each path still needs its own slot and
     * its own matcher leaf.
     */
    private static class BilibiliRouteTable extends UriRouteTable {
        public BilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[12];
            paths = new String[12];
            targets[0] = BangumiDetailActivity.class;
            // The top-level "bangumi" node is both a route (slot 0) and the parent of "season"
            // (slot 1). A node with a real index can therefore still have children.
            paths[0] = "bangumi";
            targets[1] = BangumiDetailActivity.class;
            paths[1] = "bangumi/season";
            targets[2] = BangumiCategoryIndexActivity.class;
            paths[2] = "pgc/bangumi/index";
            targets[3] = MyFollowFragment.FavoriteRouteHandler.class;
            paths[3] = "pgc/bangumi-follow";
            // Under "pgc", the "bangumi" and "cinema" nodes are separate from the top-level
            // "bangumi". So "pgc/bangumi/index" (slot 2) and "bangumi/season" (slot 1) sit in
            // different branches of the tree.
            targets[4] = BangumiCinemaPagerActivity.class;
            paths[4] = "pgc/cinema/";
            targets[5] = BangumiCategoryIndexActivity.class;
            paths[5] = "pgc/common/index";
            targets[6] = MyFollowFragment.FragmentRouteHandler.class;
            paths[6] = "pgc/favorite/bangumi";
            targets[7] = CinemaFollowFragment.FavoriteCinemaFragment.class;
            paths[7] = "pgc/favorite/cinema";
            targets[8] = BangumiHotRecommendActivity.class;
            paths[8] = "pgc/hot-recommend";
            targets[9] = BangumiCategoryIndexActivity.class;
            paths[9] = "pgc/index";
            targets[10] = ReviewIndexActivity.class;
            paths[10] = "pgc/review/index";
            targets[11] = BangumiDetailActivity.class;
            paths[11] = "pgc/season";
            // matcher
            matcher.children = Arrays.asList(Matcher.of(0, 0, "bangumi", Matcher.of(1, 0, "season")), Matcher.of(-1, 0, "pgc", Matcher.of(-1, 0, "bangumi", Matcher.of(2, 0, "index")), Matcher.of(3, 0, "bangumi-follow"), Matcher.of(4, 0, "cinema"), Matcher.of(-1, 0, "common", Matcher.of(5, 0, "index")), Matcher.of(-1, 0, "favorite", Matcher.of(6, 0, "bangumi"), Matcher.of(7, 0, "cinema")), Matcher.of(8, 0, "hot-recommend"), Matcher.of(9, 0, "index"), Matcher.of(-1, 0, "review", Matcher.of(10, 0, "index")), Matcher.of(11, 0, "season")));
        }
    }

    /**
     * Thirteen action-scheme routes under three top-level segments: "bangumi", "pgc" and
     * "search-result". Because there are several roots, the matcher uses Arrays.asList instead of
     * a singleton list.
     */
    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[13];
            paths = new String[13];
            targets[0] = BangumiDetailFragment.RouterRefreshAction.class;
            // Slot 0 sits three levels deep, at bangumi/vip/freeze-callback, with both "bangumi"
            // and "vip" as -1 nodes.
            paths[0] = "bangumi/vip/freeze-callback";
            targets[1] = BangumiFragment.BangumiFragmentFactory.class;
            paths[1] = "pgc/bangumi-home";
            targets[2] = BangumiHomeFlowFragment.CinemaFlowRouter.class;
            paths[2] = "pgc/cinema-tab";
            targets[3] = RecommendFragment.RecommendFragmentFactory.class;
            paths[3] = "pgc/domestic-home";
            targets[4] = EpisodeIdRouter.class;
            // The path string "pgc/episode-played-time/" keeps its trailing slash, while the
            // matcher leaf is plain "episode-played-time". Slots 6 and 9 follow the same pattern.
            paths[4] = "pgc/episode-played-time/";
            targets[5] = BangumiHomeFlowFragment.BangumiFlowRouter.class;
            paths[5] = "pgc/home";
            targets[6] = EpisodePlayableRouter.class;
            paths[6] = "pgc/is-episode-played/";
            targets[7] = MovieRecommendFragment.MovieRecommendRouter.class;
            paths[7] = "pgc/movie-home";
            targets[8] = RouteFragmentFactory.class;
            paths[8] = "pgc/rank";
            targets[9] = PreferenceRouter.class;
            paths[9] = "pgc/time-preference-resource-id/";
            targets[10] = TimelinePreferenceFragment.TimelinePreferenceRouteHandler.class;
            paths[10] = "pgc/timeline-preference";
            // Slots 11 and 12 are nested types of SearchFragment, and both hang under the
            // "search-result" -1 node.
            targets[11] = SearchFragment.NewBangumiSearchResultFragment.class;
            paths[11] = "search-result/new-bangumi";
            targets[12] = SearchFragment.NewMovieSearchResultFragment.class;
            paths[12] = "search-result/new-movie";
            // matcher
            matcher.children = Arrays.asList(Matcher.of(-1, 0, "bangumi", Matcher.of(-1, 0, "vip", Matcher.of(0, 0, "freeze-callback"))), Matcher.of(-1, 0, "pgc", Matcher.of(1, 0, "bangumi-home"), Matcher.of(2, 0, "cinema-tab"), Matcher.of(3, 0, "domestic-home"), Matcher.of(4, 0, "episode-played-time"), Matcher.of(5, 0, "home"), Matcher.of(6, 0, "is-episode-played"), Matcher.of(7, 0, "movie-home"), Matcher.of(8, 0, "rank"), Matcher.of(9, 0, "time-preference-resource-id"), Matcher.of(10, 0, "timeline-preference")), Matcher.of(-1, 0, "search-result", Matcher.of(11, 0, "new-bangumi"), Matcher.of(12, 0, "new-movie")));
        }
    }
}

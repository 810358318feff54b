/*
 * Sends analytics events through InfoEyesManager in two ways. Older events go as an event name
 * plus alternating key/value strings through reportDeprecatedStatic. Coded events take their event
 * code and positional parameter arrays from the EventBuilders classes. Nested classes group the
 * reports by screen, and each builds its parameters from the item passed in and sends them at
 * once.
 */
package app.player;

import android.content.Context;

import com.bilibili.bangumi.data.page.editorrecommand.entity.BangumiRecommend;
import com.bilibili.bangumi.data.page.index.BangumiCategoryResult;
import com.bilibili.bangumi.data.support.BangumiBriefPlus;
import com.bilibili.bangumi.data.support.BangumiTag;
import com.bilibili.lib.infoeyes.InfoEyesManager;

public class BangumiReporter {

    /**
     * The context is never used, so callers may pass null. The params are sent in the order given,
     * as alternating keys and values.
     */
    private static void logEvent(Context context, String event, String... params) {
        InfoEyesManager.reportDeprecatedStatic(event, params);
    }


    private static void reportEvent(EventBuilders.BaseEvent2 event) {
        // A null event is dropped quietly, not reported.
        if (event == null) return;
        InfoEyesManager.getInstance().report(false, event.getEventCode(), event.getParams());
    }

    /**
     * Event "000126" carries four positional values: page type, uri, refer and spm index. It pairs
     * with "000127" from reportPageExit, which carries only the page type.
     */
    public static void reportPageEntry(int pageType, String uri, String refer, String spmIndex) {
        InfoEyesManager.getInstance().report(false, "000126", String.valueOf(pageType), uri, refer, spmIndex);
    }

    public static void reportPageExit(int pageType) {
        InfoEyesManager.getInstance().report(false, "000127", String.valueOf(pageType));
    }

    public static class PairEvents {

        public static void reportPairEvent(Context context, String event, String name, String index) {
            // Sends name and index as the two values after the event name, with no keys in
            // between.
            logEvent(context, event, name, index);
        }

    }

    public static class AnimeIndexEvents {
        public static void reportAnimeIndexShow() {
            // Sends the event name with no parameters at all.
            InfoEyesManager.reportDeprecatedStatic("list_animeindex_show");
        }
    }

    public static class CategoryEvents {
        public static void reportCategoryItemClick(BangumiBriefPlus item, BangumiTag tag) {
            // Keys and values alternate: title, category_id and season_id, taken from the tag and
            // the item.
            logEvent(null, "bangumi_category_item_click", "title", tag.name, "category_id", tag.id, "season_id", item.seasonId);
        }

        public static void reportCategorySort(BangumiTag category, int sort_type) {
            // The sort type goes out as a decimal string, so sort_type 2 is sent as "2".
            logEvent(null, "bangumi_category_sort", "title", category.name, "category_id", category.id, "sort", String.valueOf(sort_type));
        }
    }


    public static class FollowRecommendEvents {

        public static void reportRecommendClick(BangumiBriefPlus item) {
            // Follow, unfollow and click all send the same title and season_id pairs. Only the
            // event name differs between them.
            logEvent(null, "bangumi_follow_recommend_click", "title", item.title, "season_id", item.seasonId);
        }

        public static void reportRecommendFollow(BangumiBriefPlus item) {
            logEvent(null, "bangumi_follow_recommend_follow", "title", item.title, "season_id", item.seasonId);
        }

        public static void reportRecommendUnfollow(BangumiBriefPlus item) {
            logEvent(null, "bangumi_follow_recommend_unfollow", "title", item.title, "season_id", item.seasonId);
        }
    }

    public static class IndexListEvents {
        public static void reportIndexClick(BangumiCategoryResult.ResultBean list) {
            // Reuses ClickEvent2's slots. The list's season id goes into the page-type slot, and
            // the season-id slot always carries "0".
            reportEvent(new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .setPageName("pgc_index_list")
                    .setPageId("click_works")
                    .setPageType(String.valueOf(list.seasonId))
                    .setSeasonId(String.valueOf(0))
                    .setTitle(list.title)
                    .build());
        }
    }

    public static class SpecialListEvents {

        public static void reportGcSpecialList() {
            // Only the page name is set, so the other nine of the ten view slots go out as "".
            EventBuilders.ViewEvent event = new EventBuilders.ViewEvent.ViewEventBuilder()
                    .setPageName("pgc_gcspecial_list")
                    .build();
            reportEvent(event);
        }

        public static void reportAnimeSpecialList() {
            EventBuilders.ViewEvent event = new EventBuilders.ViewEvent.ViewEventBuilder()
                    .setPageName("pgc_animespecial_list")
                    .build();
            reportEvent(event);
        }
    }

    public static class SublistPageEvents {

        public static void reportFlowShow(Context context, String title) {
            logEvent(context, "pgc_sublistpage_flow_show", "title", title);
        }

        public static void reportFlowClick(Context context, BangumiRecommend item) {
            // The numeric id is converted to a string. The link goes under the "url" key and wid
            // under "wid".
            logEvent(context, "pgc_sublistpage_flow_click", "title", item.title, "url", item.link, "id", String.valueOf(item.id), "wid", item.wid);
        }

        public static void reportSpecialClick(BangumiRecommend item, boolean isAnime) {
            // The season-id slot carries "1" when the recommendation is automatic and "0"
            // otherwise. isAnime picks between the two special-list page names.
            EventBuilders.ClickEvent2 event = new EventBuilders.ClickEvent2.ClickEventBuilder()
                    .setPageName(isAnime ? "pgc_animespecial_list" : "pgc_gcspecial_list")
                    .setPageId("click_special")
                    .setSeasonId(String.valueOf(item.isAuto ? 1 : 0))
                    .setTitle(item.title)
                    .build();
            reportEvent(event);
        }
    }


}

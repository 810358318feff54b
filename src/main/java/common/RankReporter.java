package common;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import tv.danmaku.bili.ui.rank.api.BiliRankV2;

/**
 * The rank page's click events, each with the ranking it comes from (the tab's name): a video
 * opened at its rank, the more button and its menu's items (the item's type: "1" the menu opened,
 * "2" added to watch later), an uploader opened, an uploader followed or unfollowed.
 */
public class RankReporter {

    public static void reportItemClick(String from, String param, String position) {
        report("rank_item_click", from, param, position);
    }

    public static void reportMoreClick(String from, String type) {
        report("rank_more_click", from, type);
    }

    public static void reportClick(String from, String mid) {
        report("rank_up_click", from, mid);
    }

    public static void reportFollow(BiliRankV2 rank, boolean follow) {
        report(follow ? "rank_follow" : "rank_unfollow", String.valueOf(rank.mid));
    }

    private static void report(String event, String... values) {
        String[] args = new String[values.length + 1];
        args[0] = event;
        System.arraycopy(values, 0, args, 1, values.length);
        InfoEyesManager.getInstance().report(false, "000225", args);
    }
}

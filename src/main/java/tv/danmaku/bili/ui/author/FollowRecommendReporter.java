/*
 * Reports exposure and click events for the follow-recommendation cards on the space page through
 * EventReporter2. Each method builds a fresh parameter map with four entries: the trace id, the
 * account's mid from BiliAccount, the target user's id and one event-specific field. It then sends
 * the map under a fixed event id, and every call passes false as the first argument.
 */
package tv.danmaku.bili.ui.author;

import app.player.EventReporter2;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;

import java.util.HashMap;
import java.util.Map;

public class FollowRecommendReporter {

    static void reportFollowCardShow(String traceId, String mid, String listId) {
        Map<String, String> params = new HashMap<>();
        params.put("trackid", traceId);
        // 'mid' is the account's own id from BiliAccount, not the mid argument. The argument is
        // sent as 'target_id'.
        params.put("mid", String.valueOf(BiliAccount.getInstance(BiliContext.getApplication()).getMid()));
        params.put("target_id", mid);
        params.put("list_id", listId);
        // This is the only exposure event in the class; the other four methods report clicks.
        EventReporter2.reportExposure(false, "main.space.follow-recommend.follow-card-show.show", params);
    }

    static void reportFollowCardImgClick(String traceId, String mid, String spaceFid) {
        Map<String, String> params = new HashMap<>();
        params.put("trackid", traceId);
        params.put("mid", String.valueOf(BiliAccount.getInstance(BiliContext.getApplication()).getMid()));
        params.put("target_id", mid);
        // Image clicks carry space_fid instead of list_id.
        params.put("space_fid", spaceFid);
        EventReporter2.reportClick(false, "main.space.follow-recommend.follow-card-img.click", params);
    }

    static void reportFollowCardFollowClick(String traceId, String mid, String followFid) {
        Map<String, String> params = new HashMap<>();
        params.put("trackid", traceId);
        params.put("mid", String.valueOf(BiliAccount.getInstance(BiliContext.getApplication()).getMid()));
        params.put("target_id", mid);
        // Follow clicks carry follow_fid instead of list_id.
        params.put("follow_fid", followFid);
        EventReporter2.reportClick(false, "main.space.follow-recommend.follow_card_follow.click", params);
    }

    /**
     * Change and close clicks send the same fields as the show event and differ only in event id.
     */
    static void reportFollowCardChangeClick(String traceId, String mid, String listId) {
        Map<String, String> params = new HashMap<>();
        params.put("trackid", traceId);
        params.put("mid", String.valueOf(BiliAccount.getInstance(BiliContext.getApplication()).getMid()));
        params.put("target_id", mid);
        params.put("list_id", listId);
        EventReporter2.reportClick(false, "main.space.follow-recommend.follow-card-change.click", params);
    }

    static void reportFollowCardCloseClick(String traceId, String mid, String listId) {
        Map<String, String> params = new HashMap<>();
        params.put("trackid", traceId);
        params.put("mid", String.valueOf(BiliAccount.getInstance(BiliContext.getApplication()).getMid()));
        params.put("target_id", mid);
        params.put("list_id", listId);
        EventReporter2.reportClick(false, "main.space.follow-recommend.follow-card-close.click", params);
    }
}

/*
 * Sends playback reports for one feed ad and skips any event already sent for the same ad in this
 * process. reportEvent builds a JSON payload from the ad's video and posts it after a delay.
 * reportTrack forwards a named event to AdReporter. setShowUrls puts in a new list of show URLs
 * and then reports play. The video is read from the ad info only once, in the constructor.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.adcommon.basic.AdReporter;
import com.bilibili.adcommon.basic.model.VideoBean;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.AdThreads;
import com.bilibili.adcommon.event.EventReporter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

abstract class AdEventReporter {
    /**
     * Static, so deduplication covers every instance and lasts for the life of the process; keys
     * are never removed.
     */
    private static Set<String> reportedKeys = new HashSet<>();

    @Nullable
    private FeedAdInfo adInfo;
    @Nullable
    VideoBean video;

    AdEventReporter(@Nullable FeedAdInfo info) {
        this.adInfo = info;
        if (adInfo != null && adInfo.extra != null && adInfo.extra.card != null) {
            video = adInfo.extra.card.video;
        } else {
            video = null;
        }
    }

    void reportEvent(final String eventType, @Nullable final String adCb, @Nullable final String sfdUrl) {
        // The key is recorded here even when video is null and nothing is sent, so a later call
        // with the same event does not send either.
        if (!shouldReport(eventType)) {
            return;
        }
        if (video != null) {
            // The payload is built inside the delayed task, about 500 ms later. Any exception
            // while building or sending it goes to ErrorReporter2 instead of reaching the caller.
            AdThreads.postDelayed(1, () -> {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("event", eventType);
                    extra.put("a_id", video.getAvid());
                    extra.put("c_id", video.getCid());
                    extra.put("ad_cb", adCb != null ? adCb : "");
                    extra.put("url", sfdUrl != null ? sfdUrl : "");
                    EventReporter.report(extra);
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            }, 500);
        }
    }

    void reportTrack(String eventType) {
        if (adInfo != null) {
            AdReporter.reportEventWithCallback(eventType, adInfo, null);
        }
    }

    void setShowUrls(List<String> shows) {
        if (adInfo != null && adInfo.getExtra() != null) {
            // Replaces the ad's list of show URLs and clears its single showUrl. reportPlay is
            // called below even when adInfo or its extra is null.
            adInfo.getExtra().showUrls = shows;
            adInfo.showUrl = "";
        }
        AdReporter.reportPlay(adInfo);
    }

    private boolean shouldReport(String eventType) {
        if (adInfo != null) {
            String key = buildDedupKey(eventType, adInfo);
            if (!reportedKeys.contains(key)) {
                reportedKeys.add(key);
                return true;
            }
        }
        return false;
    }

    /**
     * Example: request id "r1", creative 5, source 7 and event "video_process0" give the key
     * "uir1,5,7video_process0".
     */
    private static String buildDedupKey(String eventType, @NonNull AdItem info) {
        return "ui" + joinKey(info.getRequestId(), info.getCreativeId(),
                info.getSrcId(), eventType);
    }

    private static String joinKey(String requestId, long creativeId, long srcId, String eventType) {
        return requestId + "," + creativeId + "," + srcId + eventType;
    }
}

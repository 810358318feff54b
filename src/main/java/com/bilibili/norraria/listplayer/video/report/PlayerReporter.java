/*
 * Sends start-timing records to InfoEyes on a background task. The run needs an avid extra plus
 * start, prepared and first-frame records, each later event having a larger time since start than
 * the start record. It reports only on Wi-Fi, and any failed check or exception is caught and
 * dropped without retry.
 */
package com.bilibili.norraria.listplayer.video.report;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.NetworkMonitor;

import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import kotlin.Triple;

public class PlayerReporter {

    public static void report(@NonNull PlayerEventTracker.WatchDog watchDog, @NonNull JSONObject extras) {
        Task.callInBackground(() -> {
            try {
                String avid = extras.getString("avid");
                if (TextUtils.isEmpty(avid)) {
                    throw new Exception("Losing avid");
                }

                Triple<String, Long, Long> start = watchDog.getRecord(PlayerEventTracker.Entry.ON_PLAYER_START);
                Triple<String, Long, Long> prepare = watchDog.getRecord(PlayerEventTracker.Entry.ON_PLAYER_PREPARED);
                Triple<String, Long, Long> firstFrame = watchDog.getRecord(PlayerEventTracker.Entry.ON_PLAYER_FIRST_FRAME);
                // Missing records or non-increasing times throw, so nothing is reported for that
                // run.
                if (start == null) {
                    throw new Exception("Losing basic record, data = " + watchDog.toString());
                } else if (prepare == null || firstFrame == null
                        || prepare.getThird() <= start.getThird()
                        || firstFrame.getThird()  <= start.getThird()) {
                    throw new Exception("Illegal start time, data = " + watchDog.toString());
                }

                if (NetworkMonitor.getInstance().isWifi()) {
                    JSONObject json = new JSONObject();
                    json.put("from", extras.get("from"));
                    // Times are measured from the start record. For example, start 0, prepared 350
                    // and first frame 620 give prepareTime 350 and renderFirstFrameTime 620.
                    json.put("prepareTime", prepare.getThird() - start.getThird());
                    json.put("renderFirstFrameTime", firstFrame.getThird() - start.getThird());

                    ReportFields data = new ReportFields();
                    data.eventName = "inline_card_show";
                    data.avid = avid;
                    data.extraJson = json.toJSONString();
                    // Category and value stay null here, and the fields are passed in the
                    // positional order from toArray.
                    InfoEyesManager.getInstance().report(true, "000377", data.toArray());
                }
            } catch (Exception e) {
                // ignore
            }
            return null;
        });
    }

    private static class ReportFields {

        @Nullable
        String avid;           // 稿件编号
        @Nullable
        String category;
        @Nullable
        String eventName;
        @Nullable
        String value;
        @Nullable
        String extraJson;

        /**
         * The receiver reads fields by position, so this order is eventName, avid, category,
         * value, extraJson.
         */
        String[] toArray() {
            return new String[] { eventName, avid, category, value, extraJson };
        }
    }

}

/*
 * Collects startup timestamps for a live session and turns them into a fastjson report string.
 * Callers fill the public fields and call countPlayUrlRequest once per play-URL request;
 * toJsonString then derives type from that count, or returns null when skipReport is set.
 */
package com.bilibili.norraria.blps.liveplayer.report.bean;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public class LiveStartupTrace {
    @JSONField(name = "type")
    public int type;

    @JSONField(name = "start_time")
    public long startTime;

    @JSONField(name = "start_init_playerview")
    public long startInitPlayerView;

    @JSONField(name = "end_init_playerview")
    public long endInitPlayerView;

    @JSONField(name = "will_request_playurl")
    public long willRequestPlayUrl;

    @JSONField(name = "did_request_playurl")
    public long didRequestPlayUrl;

    @JSONField(name = "create_player_item")
    public long createPlayerItem;

    @JSONField(name = "prepare_to_play")
    public long prepareToPlay;

    @JSONField(name = "prepared_to_play")
    public long preparedToPlay;

    @JSONField(name = "first_frame_cost")
    public long firstFrameCost;

    @JSONField(name = "get_play_url_times")
    private int playUrlTimes = 0;

    /**
     * Left out of the JSON; it only decides whether toJsonString produces any output.
     */
    @JSONField(serialize = false)
    public boolean skipReport = false;

    public void countPlayUrlRequest() {
        ++playUrlTimes;
    }

    private void updateType() {
        // Maps the request count to type: 0 gives 1, 1 gives 2, and 2 or more gives 3, so two
        // countPlayUrlRequest calls yield 3.
        switch (playUrlTimes) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            default:
                type = 3;
                break;
        }
    }

    @Nullable
    public String toJsonString() {
        if (skipReport) {
            return null;
        }
        // Runs before serializing, so any value assigned to type directly is overwritten.
        updateType();
        return JSON.toJSONString(this);
    }
}

package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The like button of a card: the video it likes, its count and state, and the events its taps
 * report. toggleLike is the local flip that follows a tap.
 */
@Keep
public class LikeButtonItem {
    @JSONField(name = "aid")
    @Nullable
    public String aid;
    @JSONField(name = "count")
    public long count;
    @JSONField(name = "show_count")
    public boolean showCount;
    @JSONField(name = "selected")
    public boolean isLiked;
    @JSONField(name = "event")
    @Nullable
    public String event;
    @JSONField(name = "event_v2")
    @Nullable
    public String eventV2;

    public void toggleLike() {
        isLiked = !isLiked;
        count = Math.max(0, count + (isLiked ? 1 : -1));
    }
}

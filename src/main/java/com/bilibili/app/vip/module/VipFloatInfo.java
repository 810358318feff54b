/*
 * Floating popup data read from JSON: an image, an image url, two button labels with their urls,
 * and start and end times as longs, which stay 0 unless set. Each has* method is true only when
 * its string is neither null nor empty, checked with TextUtils.isEmpty, so callers can skip parts
 * that are absent.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VipFloatInfo {
    @JSONField(name = "img")
    public String image;
    @JSONField(name = "img_url")
    public String imageUrl;
    @JSONField(name = "left_button")
    public String leftButton;
    @JSONField(name = "right_button")
    public String rightButton;
    @JSONField(name = "left_url")
    public String leftUrl;
    @JSONField(name = "right_url")
    public String rightUrl;
    @JSONField(name = "start_time")
    public long startTime;
    @JSONField(name = "end_time")
    public long endTime;

    public boolean hasImage() {
        return !TextUtils.isEmpty(image);
    }

    public boolean hasImageUrl() {
        return !TextUtils.isEmpty(imageUrl);
    }

    public boolean hasLeftButton() {
        return !TextUtils.isEmpty(leftButton);
    }

    public boolean hasRightButton() {
        return !TextUtils.isEmpty(rightButton);
    }

    public boolean hasLeftUrl() {
        return !TextUtils.isEmpty(leftUrl);
    }

    public boolean hasRightUrl() {
        return !TextUtils.isEmpty(rightUrl);
    }
}

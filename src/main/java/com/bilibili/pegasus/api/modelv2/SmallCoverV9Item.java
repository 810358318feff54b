/*
 * Extends SmallCoverV2Item with a left cover badge Tag, a left-bottom recommendation Tag and an Up
 * object parsed from the up key.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class SmallCoverV9Item extends SmallCoverV2Item {
    @JSONField(name = "left_cover_badge_style")
    @Nullable
    public Tag coverLeftBadge;
    @JSONField(name = "left_bottom_rcmd_reason_style")
    @Nullable
    public Tag lbRcmdReason;
    @JSONField(name = "up")
    @Nullable
    public Up up;

    /**
     * Takes the avatar from the up object rather than an own field, and returns null when up is
     * missing.
     */
    @Override
    @Nullable
    public Avatar getAvatar() {
        return up != null ? up.avatar : null;
    }
}

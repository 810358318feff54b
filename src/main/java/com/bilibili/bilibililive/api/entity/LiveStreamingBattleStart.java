/*
 * Holds the result of a battle start request parsed from JSON: a status code plus an apply link
 * and an apply message.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveStreamingBattleStart {
    @JSONField(name = "status")
    public int status;

    @JSONField(name = "apply_link")
    public String applyBattleLink;

    @JSONField(name = "apply_msg")
    public String applyBattleText;

    /**
     * Only status 1 counts as applied. A status of 0 or any other code returns false.
     */
    public boolean isApplyed() {
        return (1 == status);
    }

    @Override
    public String toString() {
        return "LiveStreamingBattleStart{" +
                "status=" + status +
                ", applyBattleLink='" + applyBattleLink + '\'' +
                '}';
    }
}

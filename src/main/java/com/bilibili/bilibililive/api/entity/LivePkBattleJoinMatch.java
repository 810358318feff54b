/*
 * Holds match_timer from JSON. As a boxed Long it stays null when the key is absent, rather than
 * defaulting to 0.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LivePkBattleJoinMatch {
    @JSONField(name = "match_timer")
    public Long matchTimer;

    @Override
    public String toString() {
        return "LivePkBattleJoinMatch{" +
                "matchTimer=" + matchTimer +
                '}';
    }
}

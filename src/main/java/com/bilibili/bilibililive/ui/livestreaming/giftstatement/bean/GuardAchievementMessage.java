/*
 * fastjson binding for a guard-achievement room message: cmd plus data holding a face URL, room
 * id, event type and two image URLs. The class has no toString, so logging it prints only the
 * default object text.
 */
package com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GuardAchievementMessage {

    public static final String COMMAND_GUARD_ACHIEVEMENT_ROOM = "GUARD_ACHIEVEMENT_ROOM";

    @JSONField(name = "cmd")
    public String command;

    @JSONField(name = "data")
    public GuardAchievementData data;

    @Keep
    public static class GuardAchievementData {

        @JSONField(name = "face")
        public String face;

        @JSONField(name = "room_id")
        public long roomId;

        @JSONField(name = "event_type")
        public int eventType;

        @JSONField(name = "anchor_basemap_url")
        public String anchorBasemapUrl;

        @JSONField(name = "headmap_url")
        public String headmapUrl;
    }
}

package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient). */
@Keep
public class NorraRiaRoomAttention {
    @JSONField(name = "room_attention")
    public AttentionConfig roomAttention;

    /** The room's follow prompts: bubble, alert, avatar and the guard mail. */
    public static class AttentionConfig {
        @JSONField(name = "is_show_attention_bubble")
        public int isShowAttentionBubble;
        @JSONField(name = "attention_bubble_wait_time")
        public long attentionBubbleWaitTime;
        @JSONField(name = "is_show_attention_bubble_with_medal")
        public int isShowAttentionBubbleWithMedal;
        @JSONField(name = "is_show_attention_alert")
        public int isShowAttentionAlert;
        @JSONField(name = "attention_alert_wait_time")
        public long attentionAlertWaitTime;
        @JSONField(name = "show_my_avatar")
        public int showMyAvatar;
        @JSONField(name = "mail_icon_url")
        public String mailIconUrl;
        @JSONField(name = "mail_title")
        public String mailTitle;
        @JSONField(name = "guard_fliping_interval")
        public int guardFlipingInterval;

        public boolean shouldShowMyAvatar() {
            return showMyAvatar == 1;
        }
    }
}

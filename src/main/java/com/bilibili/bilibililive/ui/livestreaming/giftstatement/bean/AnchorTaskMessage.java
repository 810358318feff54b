/*
 * fastjson binding for an hour-rank award message with top-level cmd, action and data keys. The
 * nested AnchorTaskData holds the room, title, award text, links and button label, all as strings.
 */
package com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AnchorTaskMessage {
    /**
     * String constants for the hour-rank award command and its action value, to compare against
     * the parsed cmd and action fields.
     */
    public static final String HOUR_RANK_AWARDS = "HOUR_RANK_AWARDS";
    public static final String HOUR_RANK_ACTION = "area_top1";


    @JSONField(name = "cmd")
    public String command;

    @JSONField(name = "action")
    public String action;

    @JSONField(name = "data")
    public AnchorTaskData data;

    @Override
    public String toString() {
        return "GuardBuyMessage{" +
                "command='" + command + '\'' +
                ", data=" + data +
                '}';
    }

    @Keep
    public static class AnchorTaskData {

        /**
         * The room id is bound as a string here, unlike GuardAchievementData, which uses a long
         * for the same kind of value.
         */
        @JSONField(name = "roomid")
        public String roomId;

        @JSONField(name = "ruid")
        public String ruid;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "rank_content")
        public String  rankContent;

        @JSONField(name = "award_desc")
        public String awardDesc;

        @JSONField(name = "award_warn")
        public String awardWarn;

        @JSONField(name = "award_url")
        public String awardUrl;

        @JSONField(name = "jump_url")
        public String jumpUrl;

        @JSONField(name = "web_jump_url")
        public String webJumpUrl;

        @JSONField(name = "button_content")
        public String buttonContent;

        /**
         * This key is camel-case "jumpContent" while the others are snake-case, so it must match
         * the payload spelling exactly or the field stays null.
         */
        @JSONField(name = "jumpContent")
        public String jumpContent;

        /**
         * Debug text that prints award_desc and award_warn under the labels awardsDec and
         * awardsWarn.
         */
        @Override
        public String toString() {
            return "AnchorTaskData{" +
                    "roomid=" + roomId +
                    ", ruid='" + ruid + '\'' +
                    ", title=" + title +
                    ", rankContent=" + rankContent +
                    ", awardsDec=" + awardDesc +
                    ", awardsWarn=" + awardWarn +
                    ", awardUrl='" + awardUrl + '\'' +
                    ", jumpContent=" + jumpContent +
                    ", buttonContent=" + buttonContent +
                    ", jumpUrl=" + jumpUrl +
                    ", webJumpUrl=" + webJumpUrl +
                    '}';
        }
    }
}

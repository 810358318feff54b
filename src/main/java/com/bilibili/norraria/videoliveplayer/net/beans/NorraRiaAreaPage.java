package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient). */
@Keep
public class NorraRiaAreaPage {
    public static class SortConfig {
    }

    /** An activity entry: its look, its time, its links and whether the user subscribed (status 1 or 2). */
    public static class ActivityCard {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "button_text")
        public String buttonText;
        @JSONField(name = "aid")
        public long activityAid;
        @JSONField(name = "action_type")
        public int activityType;
        @JSONField(name = "pic")
        public String activityLogoUrl;
        @JSONField(name = "start_time")
        public long activityStartTime;
        @JSONField(name = "time_text")
        public String activityTimeText;
        @JSONField(name = "button_link")
        public String activityButtonUrl;
        @JSONField(name = "link")
        public String activityActivityUrl;
        @JSONField(name = "status")
        public int activityStatus;
        @JSONField(name = "on_live")
        public int activityOnLive;
    }
}

package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): a page of an area's rooms with the total count, and with
 * the first page the area's banners, activity cards and sort tabs.
 */
@Keep
public class NorraRiaAreaPage {
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "list")
    public List<NorraRiaV2> list;
    @JSONField(name = "banner")
    public List<Banner> banner;
    @JSONField(name = "activity_card")
    public List<ActivityCard> activityCards;
    @JSONField(name = "new_tags")
    public List<SortConfig> sortConfigs;

    /** A banner of the area: its picture and the link it opens. */
    public static class Banner {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "pic")
        public String pic;
        @JSONField(name = "link")
        public String link;
    }

    /**
     * A sort tab: its name, icon and sort type; type 1 has sub tabs (sub), type 2 a row of heroes
     * (hero_list).
     */
    public static class SortConfig {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "icon")
        public String icon;
        @JSONField(name = "sort_type")
        public String sortType;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "sub")
        public List<SortConfig> sub;
        @JSONField(name = "hero_list")
        public List<Hero> heroList;
    }

    /** A hero (a game character) to filter rooms by; id 0 opens the whole list. */
    public static class Hero {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "pic")
        public String pic;
        @JSONField(name = "sort_type")
        public String sortType;
        @JSONField(name = "live_desc")
        public String liveDesc;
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
        /** Set while a subscription request for this card runs. */
        @JSONField(serialize = false, deserialize = false)
        public boolean isNetWorking;
        @JSONField(serialize = false, deserialize = false)
        public boolean hasReport;
    }
}

/*
 * Maps a paged JSON video list with a total count, page number, page size and video entries. Each
 * entry carries an id, title, picture, duration and a nested view and danmaku stat block.
 */
package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class NorraRiaAreaCategoryList {
    @Keep
    public static class VideoListBean {

        @JSONField(name = "aid")
        public long aid;
        /**
         * Defaults to an empty string, so a missing key leaves "" rather than null.
         */
        @JSONField(name = "title")
        public String title = "";
        @JSONField(name = "pic")
        public String pic = "";
        @JSONField(name = "duration")
        public int duration;
        /**
         * Stays null if the response has no "stat" object.
         */
        @JSONField(name = "stat")
        public StatBean stat;
        /**
         * Has no JSONField name, unlike the fields above, and starts false on every new entry.
         */
        public boolean mHasReported = false;

        @Keep
        public static class StatBean {
            @JSONField(name = "view")
            public int viewCount;
            @JSONField(name = "danmaku")
            public int danmaku;
        }
    }

    @JSONField(name = "count")
    public int count;
    @JSONField(name = "page")
    public int page;
    @JSONField(name = "page_size")
    public int pageSize;
    @JSONField(name = "video_list")
    public List<VideoListBean> videoList;
}

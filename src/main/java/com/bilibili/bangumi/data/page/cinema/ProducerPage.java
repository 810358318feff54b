package com.bilibili.bangumi.data.page.cinema;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.page.entrance.Producer;

import java.util.List;

/** A producer's page on the cinema tab: the producer tabs and the selected producer's seasons. */
@Keep
public class ProducerPage {
    @JSONField(name = "producers")
    public List<Producer> producers;

    @JSONField(name = "modules")
    public List<Season> modules;

    /** One season of the producer. */
    @Keep
    public static class Season {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "cover")
        public String cover;

        @JSONField(name = "link")
        public String link;

        @JSONField(name = "index_show")
        public String indexShow;

        @JSONField(name = "season_id")
        public String seasonId;
    }
}

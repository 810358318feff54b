/*
 * Holds the JSON-mapped data of a column article card: ids, texts, author with pendant and
 * verification, images, stats, category and publish time. Its card description takes the dynamic
 * text, no control entries, and the title.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;

import app.player.CardDescHolder;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ColumnCard extends CardDescHolder {
    public long id;

    @Override
    public CardDesc getCardDesc() {
        // Passes the "dynamic" JSON text as content, null for control entries, and the title as
        // the third argument.
        return new CardDesc(dynamicIntro, null, title);
    }

    @JSONField(name = "dynamic")
    public String dynamicIntro;

    public String title;

    public String summary;

    @JSONField(name = "template_id")
    public int templateId;

    public int state;

    /**
     * Fields without JSONField, such as author, stats and category, bind to JSON keys of the same
     * name.
     */
    public AuthorBean author;

    @JSONField(name = "image_urls")
    public List<String> imageUrls;

    @JSONField(name = "banner_url")
    public String bannerUrl;

    public StatsBean stats;

    public CategoryBean category;

    @JSONField(name = "publish_time")
    public long publishTime;

    @Keep
    public static class AuthorBean {
        public long mid;
        public String name;
        public String face;
        public PendantBean pendant;
        @JSONField(name = "official_verify")
        public OfficialVerifyBean officialVerify;

        @Keep
        public static class PendantBean {
            public long pid;
            public String name;
            public String image;
            public long expire;
        }

        @Keep
        public static class OfficialVerifyBean {

            public int type;
            public String desc;

        }
    }

    @Keep
    public static class StatsBean {
        public long view;
        public long reply;

    }

    @Keep
    public static class CategoryBean {
        public long id;
        public String name;
    }
}

package com.bilibili.bplus.privateletter.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The likes that one post or comment got: the first users, how many, and when the last came. */
public class LikeEntity {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "users")
    public List<NoticeUser> users;
    @JSONField(name = "item")
    public Item item;
    @JSONField(name = "counts")
    public int counts;
    @JSONField(name = "like_time")
    public long likeTime;
    /** The section the row shows in: 1 the latest, 2 the earlier ones. */
    @JSONField(serialize = false, deserialize = false)
    public int titleType;

    /** What was liked. */
    public static class Item {
        @JSONField(name = "type")
        public String type;
        @JSONField(name = "business")
        public String business;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "image")
        public String image;
        @JSONField(name = "native_uri")
        public String native_uri;
    }
}

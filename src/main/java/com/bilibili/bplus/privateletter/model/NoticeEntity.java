package com.bilibili.bplus.privateletter.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A reply or mention notice: who, what it is about, and when. */
public class NoticeEntity {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "user")
    public NoticeUser user;
    @JSONField(name = "item")
    public Item item;
    @JSONField(name = "counts")
    public int counts;
    @JSONField(name = "is_multi")
    public int isMulti;
    @JSONField(name = "reply_time")
    public long replyTime;
    @JSONField(name = "at_time")
    public long atTime;

    /** The comment or post that the notice is about. */
    public static class Item {
        @JSONField(name = "type")
        public String type;
        @JSONField(name = "business")
        public String business;
        @JSONField(name = "business_id")
        public int businessId;
        @JSONField(name = "subject_id")
        public long subjectId;
        @JSONField(name = "source_id")
        public long sourceId;
        @JSONField(name = "target_id")
        public long targetId;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "image")
        public String image;
        @JSONField(name = "source_content")
        public String content;
        @JSONField(name = "target_reply_content")
        public String referenceContent;
        @JSONField(name = "native_uri")
        public String nativeUri;
        @JSONField(name = "hide_reply_button")
        public Boolean hideReply;
        @JSONField(name = "at_details")
        public List<Mention> atList;
        @JSONField(name = "topic_details")
        public List<Topic> topicList;
    }

    /** A user that the comment mentions. */
    public static class Mention {
        @JSONField(name = "mid")
        public long mid;
        @JSONField(name = "nickname")
        public String nickName;
    }

    /** A topic that the comment names. */
    public static class Topic {
        @JSONField(name = "topic_name")
        public String topicName;
        @JSONField(name = "topic_link")
        public String topicLink;
    }
}

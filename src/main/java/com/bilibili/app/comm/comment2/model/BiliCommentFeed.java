/*
 * Holds one page of a comment feed as fastjson fills it from JSON: the reply list, cursor, config,
 * subject and upper, plus two integer flags. Helper methods turn the flags into booleans and read
 * into nested objects, giving false or null when those objects are absent.
 */
package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliCommentFeed {

    @JSONField(name = "assist")
    public int assistant;

    @JSONField(name = "blacklist")
    public int blackList;

    @JSONField(name = "config")
    public BiliCommentConfig config;

    @JSONField(name = "cursor")
    public BiliCommentCursor cursor;

    @JSONField(name = "replies")
    public List<BiliComment> replies;

    @JSONField(name = "subject")
    public Subject subject;


    @JSONField(name = "upper")
    public BiliCommentUpper upper;

    /**
     * Only the value 1 counts as blacklisted; 0 or any other number gives false, and the assistant
     * check works the same way.
     */
    public boolean isInBlackList() {
        return blackList == 1;
    }

    public boolean isAssistant() {
        return assistant == 1;
    }

    public boolean isReadOnly() {
        return config == null ? false : config.mReadOnly;
    }

    public boolean isShowTopic() {
        return config == null ? false : config.isShowTopic();
    }

    public String getUri() {
        return subject == null ? null : subject.uri;
    }

    @Keep
    public static class Subject {
        @JSONField(name = "uri")
        public String uri;
    }
}

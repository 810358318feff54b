package com.bilibili.pegasus.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The notice bar's answer, read whole: code -304 means "no change since ver". Data is the
 * notice, shown between its start and end times (seconds).
 */
@Keep
public class BiliNotice {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    @Nullable
    public String message;
    @JSONField(name = "ver")
    @Nullable
    public String ver;
    @JSONField(name = "data")
    @Nullable
    public Data data;

    /** Set when the user closes the bar, so it stays closed. */
    public boolean isCancel;

    @Keep
    public static class Data {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "title")
        @Nullable
        public String title;
        @JSONField(name = "content")
        @Nullable
        public String content;
        @JSONField(name = "uri")
        @Nullable
        public String uri;
        @JSONField(name = "start_time")
        public long startTime;
        @JSONField(name = "end_time")
        public long endTime;
    }
}

package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The feed's settings that come with each page: columns, autoplay and the follow mode. */
@Keep
public class Config {
    @JSONField(name = "column")
    public int column;
    @JSONField(name = "new_double")
    public int newDouble;
    @JSONField(name = "autoplay_card")
    public int autoplayCard;
    @JSONField(name = "follow_mode")
    @Nullable
    public FollowMode followMode;

    @Keep
    public static class FollowMode {
        @JSONField(name = "title")
        @Nullable
        public String title;
        @JSONField(name = "option")
        @Nullable
        public List<Option> option;
        @JSONField(name = "toast_message")
        @Nullable
        public String toastMessage;
    }

    /** One choice of the follow mode: value 0 is the normal feed, any other the followed one. */
    @Keep
    public static class Option {
        @JSONField(name = "title")
        @Nullable
        public String title;
        @JSONField(name = "desc")
        @Nullable
        public String desc;
        @JSONField(name = "value")
        public int value;
    }
}

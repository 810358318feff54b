/*
 * Pairs a feedback tag id with its display name; fastjson maps the id and name keys, and the empty
 * constructor leaves both fields null until set.
 */
package com.bilibili.userfeedback.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UserFeedbackTag {
    @JSONField(name = "id")
    @Nullable
    public String id;
    @JSONField(name = "name")
    @Nullable
    public String name;

    public UserFeedbackTag() {
    }

    public UserFeedbackTag(@Nullable String id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }
}

/*
 * Holds one user feedback record as public fields, with fastjson mapping the reply_id, log_url and
 * img_url keys onto the camel-case fields.
 */
package com.bilibili.userfeedback.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UserFeedbackItem {

    public int type;
    public long ctime;
    @Nullable
    public String content;
    @JSONField(name = "reply_id")
    @Nullable
    public String replyId;
    @JSONField(name = "log_url")
    @Nullable
    public String logUrl;
    @JSONField(name = "img_url")
    @Nullable
    public String imgUrl;

    public boolean guide;
}

/*
 * Post data read from JSON: its text, the poster's avatar, the post and order ids, and a subject
 * given by id and integer type; each JSON key equals its field name.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 帖子信息
 */
@Keep
public class HomeUgc {

    @JSONField(name = "text")
    public String text;

    @JSONField(name = "subjectId")
    public String subjectId;

    @JSONField(name = "subjectType")
    public int subjectType;

    @JSONField(name = "orderId")
    public String orderId;

    @JSONField(name = "ugcId")
    public String ugcId;

    @JSONField(name = "avatar")
    public String avatar;
}

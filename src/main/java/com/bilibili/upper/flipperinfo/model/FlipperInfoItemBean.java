/*
 * Maps one JSON item through fastjson field names; @Keep keeps the fields from being renamed by
 * shrinking, and FlipperItemModel reads hot and isNew as true only when they equal 1.
 */
package com.bilibili.upper.flipperinfo.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class FlipperInfoItemBean {

    @JSONField(name = "id")
    public int activityId;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "link")
    @Nullable
    public String link;
    @JSONField(name = "hot")
    public int hot;
    @JSONField(name = "new")
    public int isNew;
    @JSONField(name = "name")
    @Nullable
    public String name;
    @JSONField(name = "comment")
    @Nullable
    public String comment;
    @JSONField(name = "icon")
    @Nullable
    public String iconUrl;
}

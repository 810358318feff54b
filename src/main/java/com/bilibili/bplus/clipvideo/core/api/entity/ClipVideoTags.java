/*
 * Maps the tags JSON array onto a list of strings through fastjson.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ClipVideoTags {
    @JSONField(name = "tags")
    public List<String> mTagList;
}

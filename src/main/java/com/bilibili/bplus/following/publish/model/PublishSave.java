/*
 * Holds a post's publish type, text content, images, video key and location for JSON storage with
 * fastjson. The JSONField annotations fix the key names, so renaming a Java field keeps its stored
 * key, and every field except the type may be null.
 */
package com.bilibili.bplus.following.publish.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;

import java.util.ArrayList;

@Keep
public class PublishSave {
    @JSONField(name = "type")
    public int publishType;
    @JSONField(name = "content")
    @Nullable
    public FollowingContent content;
    @JSONField(name = "images")
    @Nullable
    public ArrayList<PublishSaveImage> images;
    @JSONField(name = "videoKey")
    @Nullable
    public String videoKey;
    @JSONField(name = "poiInfo")
    @Nullable
    public PoiInfo poiInfo;
}

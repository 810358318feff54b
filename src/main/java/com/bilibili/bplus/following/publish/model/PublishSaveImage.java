/*
 * Flat JSON-friendly record of one image to publish, mirroring FollowingImageMedia's cache path,
 * edit Uri as a string, id, path, MIME type, size and uploaded item.
 */
package com.bilibili.bplus.following.publish.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;

@Keep
public class PublishSaveImage {
    @Nullable
    public String cachePath;
    @Nullable
    public String editUri;
    @Nullable
    public String id;
    @Nullable
    public String path;
    @Nullable
    public String mimeType;
    public long size;
    @Nullable
    public PictureItem pictureItem;
    public PublishSaveImage() {
    }
}

/*
 * Carries an uploaded image's URL, its height and width as strings, and its position, as parsed
 * from the upload response.
 */
package com.bilibili.bplus.followingcard.net.entity.response;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;

@Keep
public class FollowingUploadImageResponse {
    @Nullable
    @JSONField(name = "image_url")
    public String imageUrl;
    @Nullable
    @JSONField(name = "image_height")
    public String imageHeight;
    @Nullable
    @JSONField(name = "image_width")
    public String imageWidth;
    @JSONField(name = "pos")
    public int pos;
    /**
     * Excluded from serialization, so this field is not written out when the object is turned into
     * JSON.
     */
    @JSONField(serialize = false)
    public PictureItem pictureItem;
    public float imageSize;
}

/*
 * Image record mapped from the img_src, img_width, img_height and img_size JSON keys. Width and
 * height are kept as strings, while the size is a float.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingPublishImg {

    @JSONField(name = "img_src")
    public String imageUrl;

    @JSONField(name = "img_width")
    public String imagewidth;

    @JSONField(name = "img_height")
    public String imageHeight;

    @JSONField(name = "img_size")
    public float imageSize;
}

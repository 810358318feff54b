package com.bilibili.bplus.painting.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The upload API's answer for one picture: its address and size, and the picture's place in the
 * post (pos, echoed from the request); the publish step sets the file size.
 */
public class PaintingUploadImageResponse {
    @JSONField(name = "image_url")
    public String imageUrl;

    @JSONField(name = "image_width")
    public String imagewidth;

    @JSONField(name = "image_height")
    public String imageHeight;

    @JSONField(name = "pos")
    public int pos;

    public float imageSize;
}

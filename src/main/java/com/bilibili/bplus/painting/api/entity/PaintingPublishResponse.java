/*
 * Publish result holding the doc_id returned by the server, read as a long.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingPublishResponse {

    @JSONField(name = "doc_id")
    public long docId;
}

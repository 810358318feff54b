/*
 * Holds one dynamic id, which fastjson fills from the JSON key dynamic_id.
 */
package com.bilibili.bplus.painting.api.repost;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingDynamicId {
    @JSONField(name = "dynamic_id")
    public long id;
}

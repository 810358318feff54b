/*
 * Result of a forward request: a result code, an optional error message and the dynamic id, each
 * read from its named JSON key.
 */
package com.bilibili.bplus.followingcard.net.entity.response;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class TransmitResp {
    @JSONField(name = "result")
    public int result;
    @JSONField(name = "errmsg")
    @Nullable
    public String errmsg;
    @JSONField(name = "dynamic_id")
    public long dynamicId;
}

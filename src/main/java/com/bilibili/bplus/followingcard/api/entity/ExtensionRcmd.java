/*
 * Holds the recommendation source and type from JSON, plus biz_extra as a raw string. fastjson
 * skips bizExtraBean, so it can only be set in code.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ExtensionRcmd {

    @JSONField(name = "rcmd_source")
    public String source;

    @JSONField(name = "rcmd_type")
    public int type;

    @JSONField(deserialize = false, serialize = false)
    public BizExtra bizExtraBean;

    @JSONField(name = "biz_extra")
    @Nullable
    public String bizExtraString;
}

package com.bilibili.lib.biliwallet.domain.bean.wallet;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A page of the wallet's records (consumption, recharges, coupons), sent as the JSON body of their lists. */
@Keep
public class QueryWalletRecordParam {
    @JSONField(name = "accessKey")
    public String accessKey;
    /** 2 for Android. */
    @JSONField(name = "platformType")
    public int platformType;
    @JSONField(name = "sdkVersion")
    public String sdkVersion;
    @JSONField(name = "traceId")
    public String traceId;
    @JSONField(name = "timestamp")
    public long timestamp;
    /** The page asked for, from 1. */
    @JSONField(name = "currentPage")
    public int currentPage;
    @JSONField(name = "pageSize")
    public int pageSize;
    /** Sent as the Cookie header, not in the body. */
    @JSONField(serialize = false)
    public String cookie;
}

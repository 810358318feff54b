package com.bilibili.lib.biliwallet.domain.bean.wallet;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The B-coin wallet query, sent as the JSON body of getUserWallet. */
@Keep
public class QueryWalletPanelParam {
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
    /** Sent as the Cookie header, not in the body. */
    @JSONField(serialize = false)
    public String cookie;
}

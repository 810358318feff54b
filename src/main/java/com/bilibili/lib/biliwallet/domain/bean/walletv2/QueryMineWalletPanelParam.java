package com.bilibili.lib.biliwallet.domain.bean.walletv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The wallet page query, sent as the JSON body of getWalletPage. */
@Keep
public class QueryMineWalletPanelParam {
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
    @JSONField(name = "appName")
    public String appName;
    @JSONField(name = "source")
    public String source;
    /** Sent as the Cookie header, not in the body. */
    @JSONField(serialize = false)
    public String cookie;
}

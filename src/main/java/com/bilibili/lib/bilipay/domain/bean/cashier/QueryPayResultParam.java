/*
 * Parameters for querying a payment's status by customerId and txId, serialized by fastjson.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class QueryPayResultParam {

    @JSONField(name = "customerId")
    public long customerId;

    @JSONField(name = "sign")
    public String sign;

    /**
     * txId is a String here while the reply classes hold it as a Long, so callers convert it.
     */
    @JSONField(name = "txId")
    public String txId;

    @JSONField(name = "signType")
    public String signType;

    @JSONField(name = "timestamp")
    public Long timestamp;

    @JSONField(name = "traceId")
    public String traceId;

    @JSONField(name = "version")
    public String version;
}

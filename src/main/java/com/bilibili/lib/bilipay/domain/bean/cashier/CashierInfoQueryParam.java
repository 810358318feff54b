/*
 * Request parameters for fetching cashier info, serialized by fastjson under the Java field names.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CashierInfoQueryParam {

    public String accessKey;
    public String device;
    public String feeType;
    public String network;
    public String version;
    public String sign;

    public long customerId;
    public int payAmount;
    public int serviceType;

    public String sdkVersion;

    public Long timestamp;
    public String signType;

    /**
     * Excluded from serialization, so the cookie never appears in the JSON body.
     */
    @JSONField(serialize = false)
    public String cookie;
    public String traceId;
}

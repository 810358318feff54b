/*
 * Plain data holder whose public, unvalidated fields callers set directly: target uid, platform,
 * tracing, device, signing and cookie data, and the chosen B-coin amount and product.
 */
package com.bilibili.lib.bilipay.domain.bean.recharge;

import android.support.annotation.Keep;

import java.math.BigDecimal;

//充值面板本地需要带的数据
@Keep
public class RechargeQueryParam {

    public long rechargeTomid;//充值uid
    public int platformType;//平台
    public String traceId;//链路追踪traceId
    public String deviceInfo;
    public String feeType;
    public int deviceType;
    public String accessKey;
    public String sign;
    public String createUa;
    public BigDecimal bp;
    public String productId;
    public String cookie;

}

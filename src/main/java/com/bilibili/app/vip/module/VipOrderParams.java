/*
 * Holds the fields of a VIP purchase order and converts them into the form fields that
 * VipApiRequests.placeOrder sends to the create-order endpoint.
 */
package com.bilibili.app.vip.module;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class VipOrderParams {
    public String accessKey;
    public String payChannel;
    public int payChannelId;
    public String realChannel;
    public int months;
    public int orderType;
    public String appId;
    public String appSubId;
    public String couponToken;

    /**
     * The keys mix snake_case and camelCase ("orderType", "appId", "appSubId") and must match the
     * server's names exactly as written.
     */
    public Map<String, Object> toMap() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("access_key", accessKey);
        params.put("pay_channel", payChannel);
        params.put("pay_channel_id", payChannelId);
        params.put("real_channel", realChannel);
        params.put("months", months);
        params.put("orderType", orderType);
        // dtype is the same "3" on every order and does not depend on any field.
        params.put("dtype", "3");
        params.put("appId", appId);
        params.put("appSubId", appSubId);
        params.put("coupon_token", couponToken);
        return params;
    }


}

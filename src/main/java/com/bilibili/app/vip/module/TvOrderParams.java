/*
 * Holds the fields of a TV VIP order and flattens them into a form-field map whose keys are the
 * server's snake_case names.
 */
package com.bilibili.app.vip.module;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class TvOrderParams {
    public String accessKey;
    public String payChannel;
    public int payChannelId;
    public String realChannel;
    public int panelId;
    //购买数量
    public int buyNum;

    /**
     * Builds a new map on each call, so later changes to these fields do not alter a map already
     * returned; string fields never set go in as null values.
     */
    public Map<String, Object> toMap() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("access_key", accessKey);
        params.put("pay_channel", payChannel);
        params.put("pay_channel_id", payChannelId);
        params.put("real_channel", realChannel);
        params.put("buy_num", buyNum);
        params.put("panel_id", panelId);
        return params;
    }
}

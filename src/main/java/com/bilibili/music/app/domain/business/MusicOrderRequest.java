/*
 * Order creation body that fastjson serializes; public field names become JSON keys, so snake_case
 * names must stay.
 */
package com.bilibili.music.app.domain.business;

import android.support.annotation.Keep;

@Keep
public class MusicOrderRequest {

    public long goods_id;
    public long item_id;
    public long sku_id;
    public long mid;
    public int num;
    public String productUrl;
    public String failUrl;
    public String returnUrl;
    /**
     * buildOrderBody sets only deviceInfo and deviceType here; other fields stay null and are left
     * out of the JSON.
     */
    public ParamsQuery deviceParamsQuery;

    @Keep
    public static class ParamsQuery {

        public String deviceInfo;
        public int deviceType;
        public String channel;
        public String createIp;
        public String createUa;
    }
}

/*
 * Builds the JSON record for a content event, with each field written under the snake_case name in
 * its annotation. It carries user, device, network, location and source ids. key() names the cache
 * entry from srcId and ts, so two records with the same source and timestamp share one key.
 */
package com.bilibili.adcommon.commercial;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
class ContentRecord extends BaseRecord {

    @JSONField(name = "server_type")
    public long serverType;

    @JSONField(name = "event")
    public String event;

    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "buvid")
    public String buvid;

    @JSONField(name = "game_id")
    public String gameId;

    @JSONField(name = "term")
    public String term;

    @JSONField(name = "client_version")
    public String clientVersion;

    @JSONField(name = "os")
    public long os;

    @JSONField(name = "ip")
    public String ip;

    @JSONField(name = "imei")
    public String imei;

    /**
     * The JSON key androidid maps to the field spelled androiDid here, while Record spells it
     * androidId.
     */
    @JSONField(name = "androidid")
    public String androiDid;

    @JSONField(name = "ua")
    public String ua;

    @JSONField(name = "ua_web")
    public String uaWeb;

    @JSONField(name = "ua_sys")
    public String uaSys;

    @JSONField(name = "network")
    public String network;

    /**
     * Location strings start as "" rather than null, so fastjson, which skips null fields by
     * default, still writes them when no location was set.
     */
    @JSONField(name = "lng")
    public String lng = "";

    @JSONField(name = "lat")
    public String lat = "";

    @JSONField(name = "lbs_ts")
    public String lbsTs = "";

    @JSONField(name = "is_ad")
    public long isAd;

    @JSONField(name = "src_id")
    public long srcId;

    @JSONField(name = "resource_id")
    public long resourceId;

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "idx")
    public long idx;

    @JSONField(name = "ad_cb")
    public String adCb;

    /**
     * For example, srcId 12 and ts "1000" give table_content_report_12_1000.
     */
    @Override
    public String key() {
        return "table_content_report_" + srcId + "_" + ts;
    }
}

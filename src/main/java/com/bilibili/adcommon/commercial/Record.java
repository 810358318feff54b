/*
 * Holds one ad report event to be cached and uploaded as JSON. Beyond the fields it shares with
 * ContentRecord, it adds access point, operator, video id, show time, card index, app, build, mac,
 * line mode, screen size, button and reason fields. key() names the store entry with the
 * table_ad_report_ prefix plus srcId and ts. mExtraParams travels with the object in memory but is
 * never written to or read from JSON.
 */
package com.bilibili.adcommon.commercial;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
class Record extends BaseRecord {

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

    @JSONField(name = "androidid")
    public String androidId;

    @JSONField(name = "ap_mac")
    public String apMac;

    @JSONField(name = "ap_name")
    public String apName;

    @JSONField(name = "ua")
    public String ua;

    @JSONField(name = "ua_web")
    public String uaWeb;

    @JSONField(name = "ua_sys")
    public String uaSys;

    @JSONField(name = "network")
    public String network;

    @JSONField(name = "operator_type")
    public String operatorType;

    /**
     * Location strings default to "" so they are written even when unset, since fastjson drops
     * null fields by default.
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

    @JSONField(name = "av_id")
    public long avId;

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "idx")
    public long idx;

    @JSONField(name = "ad_cb")
    public String adCb;

    @JSONField(name = "from")
    public String from;

    /**
     * Stored as a float, unlike the long counters around it.
     */
    @JSONField(name = "show_time")
    public float showTime;

    @JSONField(name = "card_index")
    public long cardIndex;

    @JSONField(name = "mobi_app")
    public String mobiApp;

    @JSONField(name = "build")
    public int build;

    @JSONField(name = "mac")
    public String mac;

    @JSONField(name = "line_mode")
    public int lineMode;

    @JSONField(name = "screen_size")
    public String screenSize;

    @JSONField(name = "button_show")
    public boolean buttonShow;

    @JSONField(name = "cm_reason_id")
    public long cmReasonId;

    /**
     * Both directions are switched off, so a record read back from the store has mExtraParams
     * null.
     */
    @JSONField(deserialize = false, serialize = false)
    public AdBundle mExtraParams;

    /**
     * For example, srcId 5 and ts "42" give table_ad_report_5_42.
     */
    @Override
    public String key() {
        return "table_ad_report_" + srcId + "_" + ts;
    }
}

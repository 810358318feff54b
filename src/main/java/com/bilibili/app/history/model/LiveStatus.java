/*
 * Holds one room's status from the live-status endpoint. HistoryLiveStatusMerger keys it by roomid
 * and copies liveStatus and uri.
 */
package com.bilibili.app.history.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveStatus {
    public long roomid;
    /** 直播状态 */
    @JSONField(name = "live_status")
    public int liveStatus;
    /** Live Room uri */
    @JSONField(name = "uri")
    public String uri;
}

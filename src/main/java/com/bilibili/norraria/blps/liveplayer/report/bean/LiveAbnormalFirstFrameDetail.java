/*
 * Extends the common first-frame report fields with timing values for the abnormal path, each
 * written to JSON under its annotated key. Unlike the normal report, it has one
 * load_playview_to_parse_playurl step in place of separate play-URL request and parse steps.
 */
package com.bilibili.norraria.blps.liveplayer.report.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveAbnormalFirstFrameDetail extends LiveFirstFrameDetail {
    @JSONField(name = "cdn_time")
    public long cdnTime;

    @JSONField(name = "start_to_will_request_roominit")
    public long roomInitDuration;

    @JSONField(name = "request_roominit")
    public long requestRoomInitDuration;

    @JSONField(name = "request_roominit_to_load_playview")
    public long startLoadPlayViewDuration;

    @JSONField(name = "load_playview")
    public long loadPlayViewDuration;

    @JSONField(name = "load_playview_to_parse_playurl")
    public long loadPlayViewToParsePlayUrl;

    @JSONField(name = "start_to_ijk_init")
    public long startToIjkInitTime;

    @JSONField(name = "ijk_init_to_cdn_connect_time")
    public long ijkInitToCdnConnectTime;

    @JSONField(name = "show_frame")
    public long showFrameDuration;

}

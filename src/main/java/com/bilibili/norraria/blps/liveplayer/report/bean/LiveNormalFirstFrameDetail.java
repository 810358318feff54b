/*
 * Extends the common first-frame report fields with timing values for the normal path, serialized
 * under the annotated keys. Between loading the play view and initializing the player, it splits
 * the play-URL phase into request, controller hand-off and parse steps, where the abnormal report
 * uses one combined step.
 */
package com.bilibili.norraria.blps.liveplayer.report.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveNormalFirstFrameDetail extends LiveFirstFrameDetail  {

    @JSONField(name = "cdn_time")
    public long cdnTime;

    @JSONField(name = "start_to_will_request_roominit")
    public long roomInitDuration;

    @JSONField(name = "request_roominit")
    public long requestRoomInitDuration;

    /**
     * Same JSON key as startLoadPlayViewDuration in the abnormal report, though the Java field
     * names differ in letter case.
     */
    @JSONField(name = "request_roominit_to_load_playview")
    public long startloadPlayViewDuration;

    @JSONField(name = "load_playview")
    public long loadPlayViewDuration;

    @JSONField(name = "load_playview_to_will_requst_playurl")
    public long loadPlayViewToWillRequestPlayUrlDuration;

    @JSONField(name = "request_playurl_to_ctrl_will_parse_playurl")
    public long requestPlayUrlToCtrlWillParsePlayUrlDuration;

    @JSONField(name = "ctrl_will_parse_playurl_to_will_parse_playurl")
    public long ctrlWillParsePlayUrlToWillParsePlayUrlDuration;

    @JSONField(name = "request_playurl")
    public long requestPlayUrlDuration;

    @JSONField(name = "parse_playurl")
    public long parsePlayUrlDuration;

    @JSONField(name = "start_to_ijk_init")
    public long startToIjkInitTime;

    @JSONField(name = "ijk_init_to_cdn_connect_time")
    public long ijkInitToCdnConnectTime;

    @JSONField(name = "show_frame")
    public long showFrameDuration;
}

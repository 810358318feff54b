package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * What starting the stream answers (LiveStreamApi.startLiveStream): the push address (its server
 * and stream code, and a new link to ask a faster address for) and whether that faster address is
 * to be asked for.
 */
@Keep
public class LiveStreamingRoomStartLiveInfo {
    @JSONField(name = "rtmp")
    public Rtmp rtmp;

    @JSONField(name = "need_speed_up")
    public boolean isNeedSeepUp;

    /** The push address: the server and the stream code. */
    public String getFullUrl() {
        return rtmp == null ? "" : rtmp.addr + rtmp.code;
    }

    @Keep
    public static class Rtmp {
        @JSONField(name = "addr")
        public String addr;
        @JSONField(name = "code")
        public String code;
        @JSONField(name = "new_link")
        public String newLink;
    }
}

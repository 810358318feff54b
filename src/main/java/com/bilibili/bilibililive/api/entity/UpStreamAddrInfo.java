package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The stream's upload address (LiveStreamApi.fetchUpStreamAddr): the server and stream code, the
 * new link to ask a faster address for, and whether to ask.
 */
@Keep
public class UpStreamAddrInfo {
    @JSONField(name = "up_stream_info")
    public UpStreamInfo upStreamInfo;

    @Keep
    public static class UpStreamInfo {
        @JSONField(name = "addr")
        public String addr;
        @JSONField(name = "code")
        public String code;
        @JSONField(name = "new_link")
        public String new_link;
        @JSONField(name = "need_speed_up")
        public boolean isNeedSeepUp;

        /** The push address: the server and the stream code. */
        public String getFullUrl() {
            return addr + code;
        }
    }
}

package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): a room's danmaku servers, tried in their order (the
 * first host and port come last, as the fallback), and the token that the socket's join sends.
 */
@Keep
public class NorraRiaRoomDanmuConfig {
    @JSONField(name = "host")
    public String mHost;
    @JSONField(name = "port")
    public int mPort;
    @JSONField(name = "host_server_list")
    public List<DanmuHostPort> mServerList;
    @JSONField(name = "token")
    public String token;

    @Keep
    public static class DanmuHostPort {
        @JSONField(name = "host")
        public String mHost;
        @JSONField(name = "port")
        public int mPort;
    }
}

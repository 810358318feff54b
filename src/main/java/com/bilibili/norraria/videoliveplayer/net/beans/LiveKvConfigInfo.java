package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A live API answer (see LiveApiClient): the key-value configs asked for by key. */
@Keep
public class LiveKvConfigInfo {
    @JSONField(name = "kv_list")
    public List<LiveKvConfig> kvList;

    /** One config: its key and its value (a JSON text of the settings). */
    @Keep
    public static class LiveKvConfig {
        @JSONField(name = "key")
        public String key;
        @JSONField(name = "value")
        public String value;
    }
}

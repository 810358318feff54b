/*
 * Holds the open_remote flag and remote_url from the international config JSON as openRemote and
 * url.
 */
package com.bilibili.biligame.api.config;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiligameInternationalConfig {

    @JSONField(name = "open_remote")
    public int openRemote;

    @JSONField(name = "remote_url")
    public String url;
}

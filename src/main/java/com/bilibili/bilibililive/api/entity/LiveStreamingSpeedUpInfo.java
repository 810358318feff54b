/*
 * A plain holder for a url, an originUrl and the flags isChangeStream and isFromError. It has no
 * JSON annotations, so callers fill it directly, and toString prints all four values.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

@Keep
public class LiveStreamingSpeedUpInfo {
    public String url;
    public String originUrl;
    public boolean isChangeStream;
    public boolean isFromError;

    @Override
    public String toString() {
        return "LiveStreamingSpeedUpInfo{" +
                "url='" + url + '\'' +
                ", originUrl='" + originUrl + '\'' +
                ", isChangeStream=" + isChangeStream +
                ", isFromError=" + isFromError +
                '}';
    }
}

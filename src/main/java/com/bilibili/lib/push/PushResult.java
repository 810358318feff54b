package com.bilibili.lib.push;

import android.text.TextUtils;

/**
 * The target of a clicked push notification: the uri that the message carries.
 */
public class PushResult {

    private final String url;

    public PushResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A message without a target uri has nothing to open.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url);
    }
}

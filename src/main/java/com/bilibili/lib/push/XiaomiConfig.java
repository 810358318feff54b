package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * The app's id and key on the Xiaomi push platform; without both the channel can't register.
 */
public class XiaomiConfig extends PushConfig {

    private final String appId;
    private final String appKey;

    public XiaomiConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public boolean prepare(@NonNull Context context) {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    String getAppId() {
        return appId;
    }

    String getAppKey() {
        return appKey;
    }
}

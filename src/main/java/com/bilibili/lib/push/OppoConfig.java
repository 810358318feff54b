package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * The Oppo channel: usable only where the device runs Oppo's push service.
 */
public class OppoConfig extends PushConfig {

    @Override
    public boolean prepare(@NonNull Context context) {
        return com.coloros.mcssdk.PushManager.isSupportPush(context);
    }

    /**
     * The app's key and secret on the Oppo push platform; without both the channel can't register.
     */
    public static class Credentials extends OppoConfig {

        private final String appKey;
        private final String appSecret;

        public Credentials(String appKey, String appSecret) {
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        @Override
        public boolean prepare(@NonNull Context context) {
            return super.prepare(context) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
        }

        String getAppKey() {
            return appKey;
        }

        String getAppSecret() {
            return appSecret;
        }
    }
}

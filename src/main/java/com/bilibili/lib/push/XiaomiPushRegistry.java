package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.push.service.XMPushService;

/**
 * Xiaomi channel, type 2. Turning it on registers with the app's id and key; register and
 * unregister are reported only once the register id is known.
 */
final class XiaomiPushRegistry implements PushRegistry {
    static final Class<?>[] receivers = {
            XMPushService.class
    };

    private final PushHost host;
    private final XiaomiConfig config;

    XiaomiPushRegistry(@NonNull PushHost host, @NonNull XiaomiConfig config) {
        this.host = host;
        this.config = config;
    }

    @Override
    public void enable(Context context) {
        PushUtils.setComponentsEnabled(context, true, receivers);
        MiPushClient.registerPush(context, config.getAppId(), config.getAppKey());
    }

    @Override
    public void disable(Context context) {
        PushUtils.setComponentsEnabled(context, false, receivers);
        MiPushClient.unregisterPush(context);
    }

    @Override
    public void register(Context context) {
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            AppLifecycleHandler.reportRegister(context, token, getType());
        }
    }

    @Override
    public void unregister(Context context) {
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            AppLifecycleHandler.reportUnregister(context, token, getType());
        }
    }

    @Nullable
    @Override
    public String getToken(Context context) {
        return MiPushClient.getRegId(context);
    }

    @Override
    public int getType() {
        return 2;
    }
}

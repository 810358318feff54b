package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vivo.push.PushClient;

/**
 * vivo channel, type 8. Turning it on asks vivo's service to push: state 0 gives the register id,
 * which is reported; any other state moves push to the default channel.
 */
final class VivoPushRegistry implements PushRegistry {
    static final Class<?>[] receivers = {};

    private final PushHost host;

    VivoPushRegistry(@NonNull PushHost host) {
        this.host = host;
    }

    @Override
    public void enable(final Context context) {
        PushClient client = PushClient.getInstance(context);
        client.initialize();
        client.turnOnPush(state -> {
            if (state == 0) {
                host.onRegisterSuccess();
                AppLifecycleHandler.reportTokenObtained(context, getToken(context), getType());
            } else {
                AppLifecycleHandler.reportRegisterFailure(context, getType(), String.valueOf(state), null);
                host.degrade();
            }
        });
    }

    @Override
    public void disable(Context context) {
        PushClient.getInstance(context).turnOffPush(state -> PushLogger.i("VivoPushRegistry", "Turned off: " + state));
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
        return PushClient.getInstance(context).getRegId();
    }

    @Override
    public int getType() {
        return 8;
    }
}

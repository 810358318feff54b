/*
 * Oppo push channel built on the coloros mcssdk PushManager singleton. enable registers with the
 * app key and secret and an OppoPushCallback, whose register result arrives in onRegisterResult.
 * The token is always read back from the SDK's register ID. register, unregister and the SDK
 * unregister in disable act only when that ID is non-empty.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.coloros.mcssdk.PushService;

public class OppoPushRegistry implements PushRegistry {
    static final Class<?>[] receivers = {
            PushService.class,
    };

    /**
     * Starts at 0 and only grows, so code -1 triggers getRegister at most three times (counts 0, 1
     * and 2) per instance; after that it is treated as a failure.
     */
    private int retryCount;

    private PushHost host;
    private OppoConfig.Credentials credentials;
    /**
     * Context from the factory, used by onRegisterResult because the SDK callback supplies none.
     */
    private Context context;

    OppoPushRegistry(@NonNull Context context,
                     @NonNull PushHost host,
                     @NonNull OppoConfig.Credentials credentials) {
        this.host = host;
        this.credentials = credentials;
        this.context = context;
    }

    @Override
    public void enable(Context context) {
        PushUtils.setComponentsEnabled(context, true, receivers);
        com.coloros.mcssdk.PushManager.getInstance().register(context, credentials.getAppKey(), credentials.getAppSecret(), new OppoPushCallback());
    }

    @Override
    public void disable(Context context) {
        PushUtils.setComponentsEnabled(context, false, receivers);
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            com.coloros.mcssdk.PushManager.getInstance().unRegister();
        }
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
        return com.coloros.mcssdk.PushManager.getInstance().getRegisterID();
    }

    @Override
    public int getType() {
        return 5;
    }

    void onRegisterResult(int code) {
        if (code == 0) {
            AppLifecycleHandler.reportTokenObtained(context, getToken(context), getType());
        } else if (code == -1 && retryCount <= 2) {
            retryCount++;
            com.coloros.mcssdk.PushManager.getInstance().getRegister();
        } else {
            // Reached for any other nonzero code, or once retries are used up; the failure is
            // reported before the host is asked to degrade.
            AppLifecycleHandler.reportRegisterFailure(context, getType(), String.valueOf(code), null);
            host.degrade();
        }
    }

}

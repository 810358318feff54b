package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.HttpClientHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Tells the push server of the device's channel and token: the token a channel obtained, and the
 * device registered (under the alias and tags the app gives) or unregistered. The form is signed
 * with the app's secret (PushUtils.buildSignedQuery) and sent in the background; a failure to
 * register is only logged.
 */
final class AppLifecycleHandler {

    private static final String PUSH_SERVER = "https://api.example";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    private AppLifecycleHandler() {
    }

    static void reportTokenObtained(Context context, @Nullable String token, int type) {
        post(context, "/x/push/token", token, type);
    }

    static void reportRegister(Context context, @Nullable String token, int type) {
        post(context, "/x/push/register", token, type);
    }

    static void reportUnregister(Context context, @Nullable String token, int type) {
        post(context, "/x/push/unregister", token, type);
    }

    static void reportRegisterFailure(Context context, int type, String code, @Nullable String message) {
        PushLogger.w("AppLifecycleHandler", PushRegistryFactory.getChannelName(type)
                + " register failed, code " + code + (message == null ? "" : ", " + message));
    }

    private static void post(Context context, final String path, @Nullable String token, int type) {
        PushOptions options = PushSdk.getChannelProvider().getPushOptions();
        Map<String, String> params = new HashMap<>();
        params.put("app_id", options.getAppId());
        params.put("app_key", options.getAppKey());
        params.put("channel_id", String.valueOf(options.getChannelId()));
        params.put("package", options.getPackageName());
        params.put("region", options.getRegion());
        params.put("push_type", String.valueOf(type));
        params.put("push_channel", PushRegistryFactory.getChannelName(type));
        params.put("token", token);
        params.put("alias", options.getAlias(context));
        params.put("tags", options.getTags(context));
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        String form = PushUtils.buildSignedQuery(params, options.getAppSecret());
        Request request = new Request.Builder().url(PUSH_SERVER + path)
                .post(RequestBody.create(FORM, form)).build();
        HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushLogger.w("AppLifecycleHandler", path + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                PushLogger.d("AppLifecycleHandler", path + " answered " + response.code());
                response.close();
            }
        });
    }
}

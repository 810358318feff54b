/*
 * Wraps the push settings service. Each call creates the service through ServiceFactory and
 * enqueues the request asynchronously with the caller's callback. The getter returns the enqueued
 * call to the caller; the setter returns nothing.
 */
package com.bilibili.app.preferences.api;

import app.player.ApiCall;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

public class PushSettingApi {

    public static ApiCall<GeneralResponse<PreferencePushSettingInfo>> getPushSetting2(String token, ApiCallback<PreferencePushSettingInfo> callback) {
        ApiCall<GeneralResponse<PreferencePushSettingInfo>> call = ServiceFactory.create(PreferencePushSettingApiService.class).getPushSetting(token);
        call.enqueue(callback);
        return call;
    }

    public static void setPushSetting2(String token, String type, String value, ApiCallback<Void> callback) {
        ServiceFactory.create(PreferencePushSettingApiService.class).setPushSetting(token, type, value).enqueue(callback);
    }
}

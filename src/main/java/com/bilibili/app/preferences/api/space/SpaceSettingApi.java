/*
 * Thin static wrappers that create the space settings service and enqueue each request
 * asynchronously with the caller's OkRetroGeneralCallback. Neither method returns the call, so the
 * caller keeps no handle to cancel it.
 */
package com.bilibili.app.preferences.api.space;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

public class SpaceSettingApi {
    public static void getUserSpaceSetting2(String accessKey, long mid, OkRetroGeneralCallback<PreferenceBiliUserSpaceSetting> callback) {
        ServiceFactory.create(PreferenceSpaceApiService.class).getUserSpaceSetting(accessKey, mid).enqueue(callback);
    }

    public static void setUserSetting2(String accessKey, PreferenceSpaceApiService.SettingParams settings, OkRetroGeneralCallback<GeneralResponse<Void>> callback) {
        ServiceFactory.create(PreferenceSpaceApiService.class).setUserSetting(accessKey, settings).enqueue(callback);
    }
}

/*
 * Supplies device identifiers and descriptive strings, and merges them into request parameter maps
 * so that passport requests share one set of device fields; identifiers come from DeviceIdFacade
 * and BuvidProvider, and descriptions come from android.os.Build.
 */
package com.bilibili.lib.passport;

import android.os.Build;

import app.player.BuvidProvider;
import app.player.DeviceIdFacade;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo2 {

    public static String getBiliLocalId() {
        return DeviceIdFacade.getFingerprintSeed();
    }

    public static String getBuvid() {
        return BuvidProvider.getInstance().resolveBuvid();
    }

    public static String getDeviceId() {
        return DeviceIdFacade.getFingerprint();
    }

    public static String getDeviceName() {
        // Manufacturer and model are joined with no separator between them.
        return Build.MANUFACTURER + Build.MODEL;
    }

    public static String getDevicePlatform() {
        return "Android" + Build.VERSION.RELEASE + Build.MANUFACTURER + Build.MODEL;
    }

    /**
     * 带上公共参数
     * @param params 请求 接口的参数
     * @return api 真正请求的参数
     */
    public static Map<String, String> withCommonParams(Map<String, String> params) {
        // Builds a new map, so the caller's map is not modified. A null input yields only the
        // device fields. Device keys are put after the caller's entries, so they overwrite any
        // caller keys with the same name. Both local_id and buvid take their value from
        // resolveBuvid.
        Map<String, String> commonParams = new HashMap<>();
        if (params != null) {
            commonParams.putAll(params);
        }
        commonParams.put("local_id", getBuvid());
        commonParams.put("bili_local_id", getBiliLocalId());
        commonParams.put("device_id", getDeviceId());
        commonParams.put("buvid", BuvidProvider.getInstance().resolveBuvid());
        commonParams.put("device_name", getDeviceName());
        commonParams.put("device_platform", getDevicePlatform());
        return commonParams;
    }
}

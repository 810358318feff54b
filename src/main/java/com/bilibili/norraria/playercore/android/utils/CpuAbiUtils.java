/*
 * Decides whether the device needs the ARMv7 CPU feature check. It walks the supported ABIs in
 * order and lets the first recognised ABI decide.
 */
package com.bilibili.norraria.playercore.android.utils;

import android.os.Build;

import app.player.AbiUtils;

import com.bilibili.commons.StringUtils;

public final class CpuAbiUtils {
    /**
     * Returns false on x86 and arm64 ABIs; on armeabi-v7a the result depends on the detected CPU features.
     */
    public static boolean needsArmV7Check() {
        // API level 16 and below always need the check, and the ABI list is not consulted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        String[] abis = AbiUtils.getSupportedAbis();
        // Order matters here: an x86, x86_64 or arm64-v8a entry that comes before armeabi-v7a
        // returns false, while an armeabi-v7a entry that comes first defers to CpuFeatureInfo.
        for (String abi : abis) {
            if (StringUtils.equals((CharSequence) abi, (CharSequence) "x86") || StringUtils.equals((CharSequence) abi, (CharSequence) "x86_64") || StringUtils.equals((CharSequence) abi, (CharSequence) "arm64-v8a"))
                return false;
            if (StringUtils.equals((CharSequence) abi, (CharSequence) "armeabi-v7a")) {
                CpuFeatureInfo cpuFeatureInfo = CpuFeatureInfo.getInstance();
                // True only when feature info exists and the CPU is not fully supported, emulated,
                // low-end or blacklisted. A null instance yields false.
                return cpuFeatureInfo != null && (cpuFeatureInfo.isFullySupported() == false || cpuFeatureInfo.isEmulated() || cpuFeatureInfo.isLowEnd() || cpuFeatureInfo.isBlacklisted());
            }
        }
        // A list with none of the checked ABIs, such as one holding only armeabi, needs the check.
        return true;
    }
}

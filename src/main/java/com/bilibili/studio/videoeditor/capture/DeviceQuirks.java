/*
 * Returns true only when the build manufacturer and model, upper-cased with the root locale, equal
 * one fixed pair; a null field gives false.
 */
package com.bilibili.studio.videoeditor.capture;

import android.os.Build;

import java.util.Locale;

class DeviceQuirks {
    static boolean isHuaweiTahAn00Device() {
        boolean result = false;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (manufacturer != null && model != null) {
            manufacturer = manufacturer.toUpperCase(Locale.ROOT);
            model = model.toUpperCase(Locale.ROOT);
            result = "HUAWEI".equals(manufacturer) && "TAH-AN00".equals(model);
        }
        return result;
    }
}

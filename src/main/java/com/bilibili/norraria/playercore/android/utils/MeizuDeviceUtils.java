/*
 * Reports whether Build.MANUFACTURER equals "meizu" ignoring case; an empty or null manufacturer
 * gives false.
 */
package com.bilibili.norraria.playercore.android.utils;

import android.os.Build;
import android.text.TextUtils;

public class MeizuDeviceUtils {


    public static boolean isMeizuDevice() {
        String pro = Build.MANUFACTURER;
        if (TextUtils.isEmpty(pro)) {
            return false;
        }
        return pro.equalsIgnoreCase("meizu");
    }
}

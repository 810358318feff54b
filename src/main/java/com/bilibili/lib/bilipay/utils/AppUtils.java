package com.bilibili.lib.bilipay.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bilibili.base.BiliContext;

/** The app's process and version as the payment requests send them. */
public final class AppUtils {
    private AppUtils() {
    }

    /** The process name, which for the main process is the package name. */
    public static String getCurrentProcessName(Context context) {
        return BiliContext.getProcessName();
    }

    /** The version code of the package of that name, or 0 when it isn't installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName.split(":")[0], 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

package com.bilibili.ad.utils.permission;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.ui.PermissionHelper;

import bolts.Task;

/**
 * The ad pages' permission checks and requests, on the app's PermissionHelper: the answer of the
 * activity's permission dialog goes to the callback.
 */
public final class PermissionsUtil {
    private static final int REQUEST_CODE = 0x4ad;

    private PermissionsUtil() {
    }

    public static boolean hasPermissions(@Nullable Activity activity, @NonNull String[] permissions) {
        return activity != null && PermissionHelper.hasPermissions(activity, permissions);
    }

    public static void requestPermissions(@Nullable Activity activity, @NonNull PermissionCallback callback, @NonNull String[] permissions) {
        if (activity == null) {
            return;
        }
        PermissionHelper.requestPermissions(activity, permissions, REQUEST_CODE, 0).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                callback.onDenied(permissions);
            } else {
                callback.onGranted(permissions);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}

package com.bilibili.ad.utils.permission;

import android.support.annotation.NonNull;

/**
 * The answer to a permission request of PermissionsUtil.
 */
public interface PermissionCallback {
    void onGranted(@NonNull String[] permissions);

    void onDenied(@NonNull String[] permissions);
}

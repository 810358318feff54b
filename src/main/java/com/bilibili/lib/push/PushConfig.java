package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A vendor channel's settings, checked before its registry is built: prepare answers whether the
 * channel can be used on this device with them. A channel that needs nothing of the app (Huawei,
 * JPush and vivo read theirs from the manifest) takes this one as it is.
 */
public class PushConfig {

    public boolean prepare(@NonNull Context context) {
        return true;
    }
}

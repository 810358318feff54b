/*
 * Receives a push result together with the context it arrived in.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;

public interface PushCallback {
    void onResult(@NonNull Context context, @NonNull PushResult result);
}

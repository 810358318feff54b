/*
 * Contract for each push channel: toggle its components, report register and unregister, and
 * expose its token and numeric type.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.Nullable;

interface PushRegistry {
    void enable(Context context);

    void disable(Context context);

    void register(Context context);

    void unregister(Context context);

    @Nullable
    String getToken(Context context);

    int getType();
}

/*
 * Configuration read by the push channels: an enabled flag, per-context alias and tags, and app
 * identity and credential values.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface PushOptions {

    boolean isEnabled();

    @Nullable
    String getAlias(Context context);

    @Nullable
    String getTags(Context context);

    @NonNull
    String getPackageName();

    @NonNull
    String getRegion();

    @NonNull
    String getAppId();

    @NonNull
    String getAppKey();

    @NonNull
    String getAppSecret();

    int getChannelId();


}

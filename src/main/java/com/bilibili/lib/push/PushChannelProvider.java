package com.bilibili.lib.push;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

/**
 * What the app gives the push module: its options, the callback that opens a clicked message, the
 * vendor channels' settings, and how a channel is chosen for the device.
 */
public abstract class PushChannelProvider {

    @NonNull
    public abstract PushOptions getPushOptions();

    @NonNull
    public abstract PushCallback getPushCallback();

    @NonNull
    public abstract XiaomiConfig getXiaomiConfig();

    @NonNull
    public abstract OppoConfig.Credentials getOppoConfig();

    @NonNull
    public PushConfig getHuaweiConfig() {
        return new PushConfig();
    }

    @NonNull
    public PushConfig getJPushConfig() {
        return new PushConfig();
    }

    @NonNull
    public PushConfig getVivoConfig() {
        return new PushConfig();
    }

    /** The status bar icon of JPush's notifications; 0 keeps JPush's own. */
    @DrawableRes
    public int getNotificationIcon() {
        return 0;
    }

    public boolean isDebug() {
        return false;
    }

    @NonNull
    public PushChannelSelector getChannelSelector() {
        return PushRegistryFactory.createChannelSelector();
    }
}

/*
 * Supplies danmaku settings for live playback, keeping one DanmakuDataStore that serves as both
 * main and overlay config, rebuilt from a Parcel through CREATOR.
 */
package com.bilibili.norraria.blps.liveplayer.params;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import app.player.EmptyDanmaku;

import tv.danmaku.biliplayer.basic.context.BaseDanmakuParams;

import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;

public class LiveDanmakuParams extends BaseDanmakuParams {
    @Nullable
    public DanmakuDataStore danmakuContext;

    public LiveDanmakuParams() {

    }

    /**
     * Restores only what the base class reads; danmakuContext is not in the parcel, so it starts
     * null here.
     */
    public LiveDanmakuParams(Parcel in) {
        super(in);
    }

    @Override
    public void setConfig(DanmakuDataStore config) {
        danmakuContext = config;
    }

    @Override
    public DanmakuDataStore getConfig() {
        // Falls back to a stored EmptyDanmaku so callers never get null; that fallback is then
        // also returned as the overlay config.
        if(null == danmakuContext) {
            danmakuContext = new EmptyDanmaku();
        }
        return danmakuContext;
    }

    @Nullable
    @Override
    public DanmakuDataStore getOverlayConfig() {
        // Same store as getConfig but without the fallback, so it is null until setConfig or
        // getConfig has run.
        return danmakuContext;
    }

    @Override
    public void setOverlayConfig(@Nullable DanmakuDataStore overlayConfig) {

    }

    @Nullable
    @Override
    public DanmakuDataStore getSpecialConfig() {
        return null;
    }

    public static final Parcelable.Creator<LiveDanmakuParams> CREATOR
            = new Parcelable.Creator<LiveDanmakuParams>() {
        @Override
        public LiveDanmakuParams createFromParcel(Parcel in) {
            return new LiveDanmakuParams(in);
        }

        @Override
        public LiveDanmakuParams[] newArray(int size) {
            return new LiveDanmakuParams[size];
        }
    };
}

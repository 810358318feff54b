/*
 * Holds the danmaku data for the player. The primary store is kept only when it is an EmptyDanmaku
 * whose id matches the id given earlier, and a separate extra store is kept alongside it.
 * setDanmakuId must run before setConfig; otherwise the id stays 0 and only a store reporting id 0
 * is accepted. getConfig creates an empty store on demand, but getOverlayConfig returns the field
 * as it is, so it may be null.
 */
package tv.danmaku.biliplayer.context.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import app.player.EmptyDanmaku;

import tv.danmaku.biliplayer.basic.context.BaseDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;

/**
 * Danmaku params that only accept a danmaku object matching the given danmaku id.
 */

public class DanmakuParams extends BaseDanmakuParams {
    private DanmakuDataStore danmaku;
    private DanmakuDataStore extraDanmaku;

    private long danmakuId;

    public DanmakuParams() {
    }

    public DanmakuParams(Parcel in) {
        super(in);
    }

    @Override
    public void setConfig(DanmakuDataStore danmaku) {
        // A store of any other type is dropped silently, and a store with a different id leaves
        // the previous value in place, so a late reply for an older id cannot replace the current
        // one.
        if (danmaku instanceof EmptyDanmaku) {
            long danmakuId = ((EmptyDanmaku) danmaku).getDanmakuId();

            if (this.danmakuId == danmakuId) {
                this.danmaku = danmaku;
            }
        }
    }

    public void setDanmakuId(long id) {
        this.danmakuId = id;
    }

    @Override
    public DanmakuDataStore getConfig() {
        // A fresh EmptyDanmaku is created only on first read and then kept, so later reads return
        // the same instance until setConfig or reset replaces it.
        if (danmaku == null) {
            danmaku = new EmptyDanmaku();
        }
        return danmaku;
    }

    @Nullable
    @Override
    public DanmakuDataStore getOverlayConfig() {
        return danmaku;
    }

    @Override
    public void reset() {
        // Only an existing store is replaced, so if nothing was ever accepted the field stays null
        // and getOverlayConfig still returns null after reset.
        if (danmaku != null) {
            danmaku = new EmptyDanmaku();
        }
    }

    @Override
    public void setOverlayConfig(DanmakuDataStore spDanmaku) {
        this.extraDanmaku = spDanmaku;
    }

    @Override
    public DanmakuDataStore getSpecialConfig() {
        return extraDanmaku;
    }

    /**
     * Both create paths go through the Parcel constructor, which only calls super, so danmaku,
     * extraDanmaku and danmakuId start at null and 0 after unparceling.
     */
    public static final Parcelable.Creator<DanmakuParams> CREATOR = new Parcelable.Creator<DanmakuParams>() {
        @Override
        public DanmakuParams createFromParcel(Parcel in) {
            return create(in);
        }

        public DanmakuParams create(Parcel in) {
            return new DanmakuParams(in);
        }

        public DanmakuParams[] createArray(int size) {
            return new DanmakuParams[size];
        }

        @Override
        public DanmakuParams[] newArray(int size) {
            return createArray(size);
        }
    };
}

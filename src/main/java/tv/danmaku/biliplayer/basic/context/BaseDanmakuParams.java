package tv.danmaku.biliplayer.basic.context;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;

/**
 * The danmaku side of the player params: the danmaku data that a subclass keeps, and the display
 * and block settings that the player's settings set, kept by name in a Bundle that travels in the
 * Parcel.
 */
public abstract class BaseDanmakuParams implements Parcelable {
    private final Bundle settings;
    private Bundle extras;

    public BaseDanmakuParams() {
        settings = new Bundle();
    }

    public BaseDanmakuParams(Parcel in) {
        Bundle read = in.readBundle(getClass().getClassLoader());
        settings = read != null ? read : new Bundle();
        extras = in.readBundle(getClass().getClassLoader());
    }

    public abstract void setConfig(DanmakuDataStore config);

    public abstract DanmakuDataStore getConfig();

    public abstract DanmakuDataStore getOverlayConfig();

    public abstract void setOverlayConfig(DanmakuDataStore overlayConfig);

    public abstract DanmakuDataStore getSpecialConfig();

    public void reset() {
    }

    public DanmakuDataStore getDanmaku() {
        return getConfig();
    }

    public DanmakuDataStore getDanmakuSource() {
        return getConfig();
    }

    public DanmakuDataStore getDataStore() {
        return getConfig();
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public boolean isClosed() {
        return settings.getBoolean("closed");
    }

    public boolean isDanmakuClosed() {
        return isClosed() || (extras != null && extras.getBoolean("closed_by_server"));
    }

    public boolean isPreviewOnly() {
        return settings.getBoolean("preview_only");
    }

    public boolean isLocal() {
        return settings.getBoolean("offline") || settings.getBoolean("local_only");
    }

    public float getTextSize() {
        return settings.getFloat("text_size_scale", 1.0f);
    }

    public void setOffline(boolean offline) { settings.putBoolean("offline", offline); }
    public void setLocalOnly(boolean localOnly) { settings.putBoolean("local_only", localOnly); }
    public void setHideByDefault(boolean hide) { settings.putBoolean("hide_by_default", hide); }
    public void setBlockTop(boolean block) { settings.putBoolean("block_top", block); }
    public void setBlockBottom(boolean block) { settings.putBoolean("block_bottom", block); }
    public void setBlockToLeft(boolean block) { settings.putBoolean("block_to_left", block); }
    public void setBlockToRight(boolean block) { settings.putBoolean("block_to_right", block); }
    public void setBlockGuest(boolean block) { settings.putBoolean("block_guest", block); }
    public void setBlockColorful(boolean block) { settings.putBoolean("block_colorful", block); }
    public void setBlockSpecial(boolean block) { settings.putBoolean("block_special", block); }
    public void setBlockLevel(int level) { settings.putInt("block_level", level); }
    public void setShowTopDanmaku(boolean show) { settings.putBoolean("show_top", show); }
    public void setForceGpuRender(boolean force) { settings.putBoolean("force_gpu_render", force); }
    public void setMonospaced(boolean monospaced) { settings.putBoolean("monospaced", monospaced); }
    public void setTextStyle(int style) { settings.putInt("text_style", style); }
    public void setBoldStyle(boolean bold) { settings.putBoolean("bold_style", bold); }
    public void setRecommendEnabled(boolean enabled) { settings.putBoolean("recommend_enabled", enabled); }
    public void setRecommendFlag(boolean flag) { settings.putBoolean("recommend_flag", flag); }
    public void setMaxOnScreen(int max) { settings.putInt("max_on_screen", max); }
    public void setScreenDomain(float domain) { settings.putFloat("screen_domain", domain); }
    public void setDuplicateMerging(boolean merging) { settings.putBoolean("duplicate_merging", merging); }
    public void setTextSizeScale(float scale) { settings.putFloat("text_size_scale", scale); }
    public void setScaleFactor(float factor) { settings.putFloat("scale_factor", factor); }
    public void setStrokeWidthScale(float scale) { settings.putFloat("stroke_width_scale", scale); }
    public void setAlphaFactor(float factor) { settings.putFloat("alpha_factor", factor); }
    public void setDurationFactor(float factor) { settings.putFloat("duration_factor", factor); }
    public void setAvoidDanmakuOnSubtitle(boolean avoid) { settings.putBoolean("avoid_on_subtitle", avoid); }
    public void setMaskEnabled(boolean enabled) { settings.putBoolean("mask_enabled", enabled); }
    public void setLooping(boolean looping) { settings.putBoolean("looping", looping); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(settings);
        dest.writeBundle(extras);
    }
}

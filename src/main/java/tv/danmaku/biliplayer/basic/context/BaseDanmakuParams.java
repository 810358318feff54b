package tv.danmaku.biliplayer.basic.context;

import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuMaskParams;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.DanmakuParser;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;

/**
 * The danmaku side of the player params: the danmaku data that a subclass keeps, and the display
 * and block settings that the player's settings set, kept by name in a Bundle that travels in the
 * Parcel.
 */
public abstract class BaseDanmakuParams implements IDanmakuParams {
    private final Bundle settings;
    private Bundle extras;
    // the page's mask, subtitles and the user's block filter: set again for each page, not parcelled
    private final List<String> blockedWords = new ArrayList<>();
    private BaseDanmakuMaskParams maskParams;
    private BaseDanmakuSubtitleParams subtitleParams;
    private BaseDanmakuSubtitleParams.Language subtitleLanguage;
    private DanmakuParser.Filter filter;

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
    public boolean isBlockTop() { return settings.getBoolean("block_top"); }
    public boolean isBlockBottom() { return settings.getBoolean("block_bottom"); }
    public boolean isBlockToLeft() { return settings.getBoolean("block_to_left"); }
    public boolean isBlockToRight() { return settings.getBoolean("block_to_right"); }
    public boolean isBlockColorful() { return settings.getBoolean("block_colorful"); }
    public boolean isBlockSpecial() { return settings.getBoolean("block_special"); }
    public void setBlockBottom(boolean block) { settings.putBoolean("block_bottom", block); }
    public void setBlockToLeft(boolean block) { settings.putBoolean("block_to_left", block); }
    public void setBlockToRight(boolean block) { settings.putBoolean("block_to_right", block); }
    public void setBlockGuest(boolean block) { settings.putBoolean("block_guest", block); }
    public void setBlockColorful(boolean block) { settings.putBoolean("block_colorful", block); }
    public void setBlockSpecial(boolean block) { settings.putBoolean("block_special", block); }
    public int getBlockLevel() { return settings.getInt("block_level", -1); }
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

    // The display settings under the names that the danmaku engine reads; where a setter above
    // sets the same thing (max on screen, screen domain, duration factor...), both use one key.
    public boolean isPrepared() { return getConfig() != null; }
    public boolean isLiveMode() { return settings.getBoolean("live_mode"); }
    public void setLiveMode(boolean liveMode) { settings.putBoolean("live_mode", liveMode); }
    public void setEnabled(boolean enabled) { settings.putBoolean("closed", !enabled); }
    public float getAlpha() { return settings.getFloat("alpha_factor", 1.0f); }
    public void setAlpha(float alpha) { setAlphaFactor(alpha); }
    public void setOpacity(float opacity) { setAlphaFactor(opacity); }
    public void setTextScale(float textScale) { setTextSizeScale(textScale); }
    public float getStrokeWidth() { return settings.getFloat("stroke_width_scale", 1.0f); }
    public float getScrollSpeed() { return settings.getFloat("duration_factor", 1.0f); }
    public void setScrollSpeed(float scrollSpeed) { setDurationFactor(scrollSpeed); }
    public float getDensity() { return settings.getFloat("screen_domain", 1.0f); }
    public void setDensity(float density) { setScreenDomain(density); }
    public int getMaxDanmaku() { return settings.getInt("max_on_screen", -1); }
    public void setMaxDanmaku(int maxDanmaku) { setMaxOnScreen(maxDanmaku); }
    public int getMaxLines() { return settings.getInt("max_lines", -1); }
    public void setMaxLines(int maxLines) { settings.putInt("max_lines", maxLines); }
    public float getLineSpacing() { return settings.getFloat("line_spacing", 0f); }
    public void setLineSpacing(float lineSpacing) { settings.putFloat("line_spacing", lineSpacing); }
    public int getDisplayStyle() { return settings.getInt("text_style"); }
    public void setDisplayStyle(int displayStyle) { setTextStyle(displayStyle); }
    public boolean isDuplicateMerging() { return settings.getBoolean("duplicate_merging"); }
    public boolean isAntiOverlap() { return settings.getBoolean("anti_aliasing"); }
    public void setAntiAliasing(boolean enabled) { settings.putBoolean("anti_aliasing", enabled); }
    public boolean isShowTopDanmaku() { return settings.getBoolean("show_top", true) && !settings.getBoolean("block_top"); }
    public boolean isShowBottomDanmaku() { return !settings.getBoolean("block_bottom"); }
    public void setShowBottomDanmaku(boolean show) { setBlockBottom(!show); }
    public boolean isShowScrollDanmaku() { return settings.getBoolean("show_scroll", true); }
    public void setShowScrollDanmaku(boolean show) { settings.putBoolean("show_scroll", show); }
    public boolean isShowSpecial() { return !settings.getBoolean("block_special"); }
    public void setShowSpecial(boolean show) { setBlockSpecial(!show); }
    public boolean isShowMask() { return settings.getBoolean("mask_enabled"); }
    public void setShowMask(boolean show) { setMaskEnabled(show); }
    public boolean isShowAdvanced() { return settings.getBoolean("show_advanced", true); }
    public void setShowAdvanced(boolean show) { settings.putBoolean("show_advanced", show); }
    public boolean isShowCenter() { return settings.getBoolean("show_center", true); }
    public void setShowCenter(boolean show) { settings.putBoolean("show_center", show); }
    public boolean isShowGift() { return settings.getBoolean("show_gift", true); }
    public void setShowGift(boolean show) { settings.putBoolean("show_gift", show); }
    public boolean isShowOwnDanmaku() { return settings.getBoolean("show_own", true); }
    public void setShowOwnDanmaku(boolean show) { settings.putBoolean("show_own", show); }
    public boolean isShowOutline() { return settings.getBoolean("show_outline", true); }
    public void setShowOutline(boolean show) { settings.putBoolean("show_outline", show); }
    public boolean isShowTimeStamp() { return settings.getBoolean("show_timestamp"); }
    public void setShowTimeStamp(boolean show) { settings.putBoolean("show_timestamp", show); }
    public boolean isShowSubtitle() { return settings.getBoolean("show_subtitle", true); }
    public void setShowSubtitle(boolean show) { settings.putBoolean("show_subtitle", show); }
    public void setShowOverlay(boolean show) { settings.putBoolean("show_overlay", show); }
    public void setBlockedWordsEnabled(boolean enabled) { settings.putBoolean("blocked_words_enabled", enabled); }

    /** The words whose danmaku are hidden, while blocking by words is on. */
    public Collection<String> getBlockedWords() {
        return settings.getBoolean("blocked_words_enabled") ? blockedWords : new ArrayList<String>();
    }

    public DanmakuParser.Filter getFilter() { return filter; }
    public void setFilter(DanmakuParser.Filter filter) { this.filter = filter; }

    @Nullable
    public BaseDanmakuMaskParams getMaskParams() { return maskParams; }
    public void setMaskParams(BaseDanmakuMaskParams maskParams) { this.maskParams = maskParams; }

    @Nullable
    public BaseDanmakuSubtitleParams getSubtitleParams() { return subtitleParams; }
    public void setSubtitleParams(BaseDanmakuSubtitleParams subtitleParams) { this.subtitleParams = subtitleParams; }

    /** A subtitle track is chosen, from the page's subtitles. */
    public boolean isSubtitleEnabled() { return subtitleParams != null && subtitleLanguage != null; }

    @Nullable
    public BaseDanmakuSubtitleParams.Language getSubtitleLanguage() { return subtitleLanguage; }
    public void setSubtitleLanguage(BaseDanmakuSubtitleParams.Language language) { this.subtitleLanguage = language; }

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

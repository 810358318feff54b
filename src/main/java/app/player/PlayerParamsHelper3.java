/*
 * Builds player parameters from stored user preferences and provides helpers for playback quality,
 * free-data mode, subtitle language choice, hardware decoding support and feature gating.
 * createPlayerParams pairs new video and danmaku params and hands them to applyPreferences.
 * applyPreferences reads several preference stores, clamps out-of-range values, writes some
 * corrected values back, and puts flags into a ParamsBundle made from the params. Subtitle choice
 * runs in two steps: getLanguageTag produces a language key and findSubtitleLanguage matches it
 * against the available languages; applySubtitleLanguage chains them. UHD support is cached in a
 * static field on IpcUtil once a usable HEVC codec has been found.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;

import java.util.Locale;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.context.base.DanmakuParams;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;
import tv.danmaku.ijk.media.player.IjkCodecHelper;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams.Language;

public class PlayerParamsHelper3 {

    /**
     * The result holds only constructor defaults plus whatever applyPreferences sets from stored
     * preferences.
     */
    public static PlayerParams createPlayerParams(Context context) {
        PlayerParams params = new PlayerParams(new VideoViewParams(), new DanmakuParams());
        applyPreferences(context, params);
        return params;
    }

    /**
     * Mutates params in place and may also write corrected values back to the preference stores,
     * so each call has side effects beyond params.
     */
    public static void applyPreferences(Context context, PlayerParams params) {
        BLog.i("PlayerParamsHelper", "Applying params from preferences.");
        final ConfigReader cr = SharedPrefsStore.getInstance();

        final ResolveResourceParams resolveParams = params.videoParams.getResolveParams();

        // The expected quality depends on the network and login state at the moment of this call,
        // not at playback time.
        resolveParams.mExpectedQuality = getExpectedQuality(context);
        resolveParams.mResolveBiliCdnPlay = PlayerSettings.PlaybackSettings.isResolveBiliCdn(context);
        resolveParams.mEnablePlayUrlHttps = PlayerSettings.PlaybackSettings.isHttpsSafe(context);

        params.videoParams.mode = PlayerSettings.PlaybackSettings.getCodecMode(context);
        params.videoParams.sourceType = getDecoderMode();
        params.videoParams.sourceIndex = PlayerSettings.PlaybackSettings.getSkipLoopFilter(context);

        // Flags without a typed field on the params are stored below as serializable entries in
        // this bundle, keyed by string.
        final ParamsBundle bundle = ParamsBundle.fromParams(params);

        // Before KitKat the stored hide-navigation preference is honoured; from KitKat on, hiding
        // the navigation is always requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            bundle.putSerializable("bundle_key_player_options_hide_navigation", PlayerSettings.MiscSettings.isHideNavigation(context));
        } else {
            bundle.putSerializable("bundle_key_player_options_hide_navigation", true);
        }
        bundle.putSerializable("bundle_key_player_params_controller_player_orientation", cr.getInteger(context, "player_orientation", 0));
        params.danmakuParams.setHideByDefault(PlayerSettings.DanmakuSettings.isHideByDefault(context));
        params.danmakuParams.setBlockTop(PlayerSettings.DanmakuSettings.isBlockTop(context));
        params.danmakuParams.setBlockBottom(PlayerSettings.DanmakuSettings.isBlockBottom(context));
        params.danmakuParams.setForceGpuRender(PlayerSettings.DanmakuSettings.isForceGpuRender(context));
        params.danmakuParams.setMonospaced(PlayerSettings.DanmakuSettings.isMonospaced(context));
        params.danmakuParams.setTextStyle(PlayerSettings.DanmakuSettings.getTextStyle(context));
        params.danmakuParams.setBoldStyle(PlayerSettings.DanmakuSettings.isBoldStyle(context));
        params.danmakuParams.setRecommendEnabled(PlayerSettings.PlaybackSettings.isDanmakuRecommend(context));

        // values below 5 (other than -1) are reset to -1
        int maxOnScreen = PlayerSettings.DanmakuSettings.getMaxOnScreen(context);
        // The corrected -1 is also persisted, so a stored 3 becomes -1 here and in preferences,
        // and the next read returns -1 directly.
        if (maxOnScreen != -1 && maxOnScreen < 5) {
            maxOnScreen = -1;
            PlayerSettings.DanmakuSettings.setMaxOnScreen(context, maxOnScreen);
        }
        params.danmakuParams.setMaxOnScreen(maxOnScreen);
        // A missing screen-domain entry is passed on as 0.0.
        float screenDomain = cr.getFloat(context, "danmaku_screen_domain", 0.f);
        params.danmakuParams.setScreenDomain(screenDomain);

        boolean blockLeftToRight = cr.getBoolean(context, "danmaku_block_to_left", false);
        params.danmakuParams.setBlockToLeft(blockLeftToRight);
        boolean blockRightToLeft = cr.getBoolean(context, "danmaku_block_to_right", false);
        params.danmakuParams.setBlockToRight(blockRightToLeft);
        // Unlike its neighbours, the guest-block flag is read from MainSettingsStore rather than
        // from the ConfigReader.
        boolean blockFromGuest = MainSettingsStore.getInstance().getBoolean(context, "danmaku_block_guest", false);
        params.danmakuParams.setBlockGuest(blockFromGuest);
        boolean blockColorful = cr.getBoolean(context, "danmaku_block_colorful", false);
        params.danmakuParams.setBlockColorful(blockColorful);
        boolean blockSpecial = cr.getBoolean(context, "danmaku_block_special", false);
        params.danmakuParams.setBlockSpecial(blockSpecial);
        boolean duplicateFilter = cr.getBoolean(context, "danmaku_duplicate_merging", false);
        params.danmakuParams.setDuplicateMerging(duplicateFilter);
        float textSizeScaleFactor = cr.getFloat(context, "danmaku_textsize_scale_factor", 1.0f);
        // Floor of 0.5 for the text-size scale: a stored 0.3 is used as 0.5, and 0.5 is passed to
        // hasFloat under the same key; a missing entry gives 1.0.
        if (textSizeScaleFactor < 0.5f) {
            textSizeScaleFactor = 0.5f;
            cr.hasFloat(context, "danmaku_textsize_scale_factor", 0.5f);
        }
        params.danmakuParams.setTextSizeScale(textSizeScaleFactor);
        // The overall scale factor is a fixed 1.2 and is not read from preferences.
        params.danmakuParams.setScaleFactor(1.2f);
        float strokeFactor = cr.getFloat(context, "danmaku_stroke_width_scaling", 0.8f);
        // Same pattern with a floor of 0.5 and a default of 0.8, so an unset stroke width is used
        // unchanged.
        if (strokeFactor < 0.5f) {
            strokeFactor = 0.5f;
            cr.hasFloat(context, "danmaku_stroke_width_scaling", 0.5f);
        }
        params.danmakuParams.setStrokeWidthScale(strokeFactor);
        float durationFactor = cr.getFloat(context, "danmaku_duration_factor", 1.0f);
        // Floor of 0.3 for the duration factor, e.g. a stored 0.1 is used as 0.3.
        if (durationFactor < 0.3f) {
            durationFactor = 0.3f;
            cr.hasFloat(context, "danmaku_duration_factor", 0.3f);
        }
        params.danmakuParams.setDurationFactor(durationFactor);
        float alphaFactor = cr.getFloat(context, "danmaku_alpha_factor", 1.0f);
        // Floor of 0.2 for alpha, so danmaku never drops below 20 percent of the configured
        // opacity through this setting.
        if (alphaFactor < 0.2f) {
            alphaFactor = 0.2f;
            cr.hasFloat(context, "danmaku_alpha_factor", 0.2f);
        }
        params.danmakuParams.setAlphaFactor(alphaFactor);

        // The completion action is stored as a string and parsed here; a non-numeric stored value
        // makes Integer.valueOf throw NumberFormatException out of this method.
        int interactMode = Integer.valueOf(MainSettingsStore.getInstance().getString(context, "pref_player_completion_action_key3", String.valueOf(0)));
        // Mode 3 is mapped to 1 without being persisted, while values above 4 become 0 and the 0
        // is written back; for example, a stored "3" gives 1 and a stored "7" gives 0.
        if (interactMode == 3) {
            interactMode = 1;
        }
        if (interactMode > 4) {
            interactMode = 0;
            MainSettingsStore.getInstance().putString(context, "pref_player_completion_action_key3", String.valueOf(0));
        }
        params.videoParams.interactMode = interactMode;
        bundle.putSerializable("bundle_key_player_params_controller_enable_gesture", cr.getBoolean(context, "pref_player_enable_gesture", true));
        bundle.putSerializable("bundle_key_player_params_controller_enable_background_music", cr.getBoolean(context, "pref_player_enable_background_music", false));
        final boolean enableAvoidDanmakuOnSub = cr.getBoolean(context, "pref_key_player_avoid_danmaku_on_sub", true);
        // This trigger is read back from the bundle rather than from preferences, defaulting to
        // false when the bundle has no such entry.
        final boolean isVipAvoidDanmakuOnSubTrigger = (Boolean) bundle.getValue("bundle_key_player_params_controller_avoid_danmaku_on_sub_trigger", false);
        // A missing block level is passed on as -1.
        int escapeType = cr.getInteger(context, "danmaku_block_level", -1);
        // Avoidance is on only when the bundle trigger and the user preference are both true; the
        // user preference alone is still stored in the bundle below.
        if (isVipAvoidDanmakuOnSubTrigger && enableAvoidDanmakuOnSub) {
            params.danmakuParams.setAvoidDanmakuOnSubtitle(true);
        } else {
            params.danmakuParams.setAvoidDanmakuOnSubtitle(false);
        }
        params.danmakuParams.setBlockLevel(escapeType);
        bundle.putSerializable("bundle_key_player_params_controller_avoid_danmaku_on_sub", enableAvoidDanmakuOnSub);
        bundle.putSerializable("bundle_key_player_params_controller_enable_keywords_block", cr.getBoolean(context, "pref_key_player_enable_keywords_block", true));

        bundle.putSerializable("bundle_key_notification_style", PlayerSettings.MiscSettings.getNotificationStyle(context));
        bundle.putSerializable("is_auto_play", PlayerSettings.PlaybackSettings.isAutoPlay(context));
        bundle.putSerializable("is_auto_landscape", PlayerSettings.PlaybackSettings.isLandscapePlaying(context));

    }

    private static boolean isHuaweiP7Device() {
        // Lower-casing with the root locale keeps locale-specific case rules from affecting the
        // model match.
        return Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ROOT).contains("huawei p7");
    }

    /**
     * Auto-switch forces 32; otherwise a positive stored choice wins, and failing that it is 32 on
     * Wi-Fi or free data, else the metered default from routing config. Logged-out users are then
     * capped by the force-login limit. Example: stored 80, logged out, cap 64 gives 64; stored 0
     * on mobile data with a metered default of 16 gives 16.
     */
    public static int getExpectedQuality(Context context) {
        final boolean onWifi = NetworkMonitor.getInstance().isWifi();
        final boolean isCarrier = FreeDataPlayerUtils.isFreeDataPlayable(context);
        int defaultQuality = PlayerRouting.PlayerConfig.getDefaultQnMetered();
        if (onWifi || isCarrier) {
            defaultQuality = 32;
        }
        int quality = PlayerSettings.PlaybackSettings.getMediaSource(context);
        if (isMediaSourceAutoSwitch(context)) {
            quality = 32;
        } else {
            quality = quality > 0 ? quality : defaultQuality;
        }
        // 未登录做画质限制
        final boolean hasLogin = BiliAccount.getInstance(context).isLoggedIn();
        int maxQn = PlayerRouting.PlayerConfig.getForceLoginQn();
        // A cap of zero or below means no limit is applied.
        if (!hasLogin && maxQn > 0) {
            quality = Math.min(maxQn, quality);
        }
        return quality;
    }

    /**
     * Precedence: a free-data card on a carrier network returns 1, otherwise the HTTPS preference
     * returns 2, else 0; it uses the application context, so callers pass none.
     */
    public static int getFreeDataMode() {
        Application appContext = BiliContext.getApplication();

        if (FreeDataPlayerUtils.isFreeDataCard(appContext) && FreeDataPlayerUtils.isCarrierNetwork()) {
            return 1;
        } else if (PlayerSettings.PlaybackSettings.isHttpsSafe(appContext)) {
            return 2;
        } else {
            return 0;
        }
    }

    private static boolean isMediaSourceAutoSwitch(Context context) {
        return PlayerSettings.PlaybackSettings.isMediaSourceAutoSwitch(context);
    }

    /**
     * Only ever turns auto-switch on; when the routing flag is off, the existing preference is
     * left as it is.
     */
    public static void initCodecSupport(Context context) {
        if (PlayerRouting.PlayerConfig.isStartAutoSwitchCoverEnabled()) {
            PlayerSettings.PlaybackSettings.setMediaSourceAutoSwitch(context, true);
        }
    }

    /**
     * A null context yields "nodisplay", which findSubtitleLanguage treats as no match. For
     * episodes, a non-empty routing value overrides the device locale. Otherwise the result is the
     * language plus an optional country, e.g. "zh" and "CN" give "zh-CN", and "en" with no country
     * gives "en"; on N and above, only the first configured locale is used.
     */
    public static String getLanguageTag(Context context, PlayerParams params) {
        if (context == null) return "nodisplay"; //防空
        if (params != null && params.isEpisode()) {
            String routing = PlayerRouting.PlayerConfig.getPgcSubtitlePrime();
            if (!TextUtils.isEmpty(routing)) return routing;
        }

        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return language + (TextUtils.isEmpty(country) ? "" : "-" + country);
    }

    /**
     * Null params, an empty language list, an empty key and "nodisplay" all return null. Example:
     * for "zh-CN" with keys "zh-Hans" then "zh", "zh-Hans" only contains "zh" and lands in the
     * language slot, while "zh" is contained in "zh-CN" and lands in the language-country slot, so
     * "zh" is returned.
     */
    public static Language findSubtitleLanguage(String langKey, BaseDanmakuSubtitleParams subtitleParams) {
        if (subtitleParams == null || subtitleParams.getLanguages() == null || subtitleParams.getLanguages().isEmpty() || "nodisplay".equals(langKey) || TextUtils.isEmpty(langKey)) {
            return null;
        }

        // 精确匹配优先, 其次[语言-国家]模糊匹配; 如果还是匹配不到, 则[语言]模糊匹配; 如果还是匹配不到, 返回null;
        Language preciseLang = null, fuzzyLangCountry = null, fuzzyLang = null;
        // Only the part before the first hyphen is used for the last-resort match; a key with no
        // hyphen is used whole.
        String[] langSplit = langKey.split("-");
        for (Language lang : subtitleParams.getLanguages()) {
            // Null entries in the language list are skipped.
            if (lang == null) continue;
            if (langKey.equals(lang.getKey())) {
                preciseLang = lang;
                // Stops at the first exact match, so later entries cannot override it; the two
                // fuzzy slots each keep their first hit.
                break;
            } else if (fuzzyLangCountry == null
                    && !TextUtils.isEmpty(lang.getKey())
                    && langKey.contains(lang.getKey())) {
                fuzzyLangCountry = lang;
            } else if (fuzzyLang == null
                    && !TextUtils.isEmpty(lang.getKey())
                    && lang.getKey().contains(langSplit[0])) {
                fuzzyLang = lang;
            }
        }

        if (preciseLang != null) {
            return preciseLang;
        } else if (fuzzyLangCountry != null) {
            return fuzzyLangCountry;
        } else {
            return fuzzyLang;
        }
    }

    /**
     * Forced subtitles (an episode's) ignore the user switch. With the switch off, the danmaku
     * params' subtitle language is cleared.
     */
    public static void applySubtitleLanguage(Context ctx, PlayerParams pp) {
        if (pp == null || pp.danmakuParams == null) return;

        // 总开关
        boolean switchOn = pp.isEpisode() || PlayerSettings.DanmakuSettings.isSubtitleSwitch(ctx, true);

        final String languageTagLvc = getLanguageTag(ctx, pp);
        if (switchOn) {
            // Can still set null when no available language matches the tag.
            pp.danmakuParams.setSubtitleLanguage(findSubtitleLanguage(languageTagLvc, pp.danmakuParams.getSubtitleParams()));
        } else {
            pp.danmakuParams.setSubtitleLanguage(null);
        }
    }

    private static int getDecoderMode() {
        // The result becomes videoParams.sourceType in applyPreferences.
        return isHuaweiP7Device() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? 1 : 2;
    }

    /**
     * Runs detection first, so a call may query codecs synchronously on the calling thread; a
     * value that is still null reads as false.
     */
    public static boolean isUhdSupported() {
        detectUhdSupport();
        BLog.d(PlayerParamsHelper3.class.getSimpleName(), "isSupport4K->" + IpcUtil.support4K);
        return IpcUtil.support4K == null ? false : IpcUtil.support4K.booleanValue();
    }

    public static void detectUhdSupport() {
        // While no usable HEVC codec is found, the cached value stays null and detection repeats
        // on every call.
        if (IpcUtil.support4K == null) {
            long start = SystemClock.elapsedRealtime();
            String selectCodec = CodecUtils.getCodecName("video/hevc");
            if (CodecUtils.isCodecAvailable(selectCodec)) {
                IpcUtil.support4K = IjkCodecHelper.isUhdSupport(selectCodec);
                // The result is kept in the static field and also passed to IpcUtil.setSupport4K
                // with the application context; the elapsed time is only logged.
                IpcUtil.setSupport4K(BiliContext.getApplication(), IpcUtil.support4K);
                BLog.d(PlayerParamsHelper3.class.getSimpleName(), String.valueOf(SystemClock.elapsedRealtime() - start));
            }
        }
    }

    /**
     * These three methods delegate to TeenagerModeManager; isPlayerFeatureEnabled also forces
     * media-source auto-switch on through PlaybackSettings.isMediaSourceAutoSwitch.
     */
    public static boolean isFeatureEnabled() {
        return TeenagerModeManager.getInstance().isEnabled();
    }

    public static boolean isFeatureFlagOn(String key) {
        // A status of 0 counts as on, and any other value counts as off.
        return TeenagerModeManager.getInstance().getStatus(key) == 0;
    }

    public static boolean isPlayerFeatureEnabled() {
        return TeenagerModeManager.getInstance().isModuleEnabled("player");
    }
}

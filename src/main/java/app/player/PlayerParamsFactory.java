/*
 * Builds live PlayerParams with defaults taken from stored settings: source, codec and HTTPS
 * options on the resolve and video params, danmaku display options, and four bundle flags. Danmaku
 * values below their floors are raised to the floor and written back to storage, so later reads
 * see the corrected value. createPlayerParams makes fresh params and applies the defaults.
 * applyPlayerDefaults can also run on existing params, and it overwrites every field it sets.
 */
package app.player;

import android.app.Application;
import android.os.Build;

import java.util.Locale;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.blps.liveplayer.params.LiveDanmakuParams;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.norraria.blps.playerwrapper.context.VideoViewParams;

public class PlayerParamsFactory {
    public static final PlayerParams createPlayerParams() {
        PlayerParams params = new PlayerParams(new VideoViewParams(), new LiveDanmakuParams());
        applyPlayerDefaults(params);
        return params;
    }

    public static final void applyPlayerDefaults(PlayerParams params) {
        PlayerFeatureConfig config = PrefsConfigStore.getInstance();
        Application context = AppHolder.getApplication();
        ResolveResourceParams resolveResourceParams = params.videoParams.getResolveParams();
        // Alias is turned off and expected quality set to 0 on every call, whatever the params
        // held before.
        resolveResourceParams.mHasAlias = false;
        resolveResourceParams.mExpectedQuality = 0;
        // HTTPS, source type, decoder switching and codec come from the playback settings of the
        // application context.
        resolveResourceParams.mEnablePlayUrlHttps = PlayerSettings.PlaybackSettings.isHttpsSafe(context);
        params.videoParams.mSourceType = PlayerSettings.PlaybackSettings.getMediaSource(context);
        params.videoParams.mDecoderEnabled = PlayerSettings.PlaybackSettings.isMediaSourceAutoSwitch(context);
        params.videoParams.mVideoCodecId = PlayerSettings.PlaybackSettings.getCodecMode(context);
        // Codec id is 1 on models containing "huawei p7" or on API levels below 17; elsewhere the
        // stored preference stays.
        if (isHuaweiP7Device() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.videoParams.mVideoCodecId = 1;
        }
        // mAudioCodecId is filled from the skip-loop-filter setting.
        params.videoParams.mAudioCodecId = PlayerSettings.PlaybackSettings.getSkipLoopFilter(context);

        // Live danmaku mode is always on; the other settings follow preferences.
        params.danmakuParams.setLiveMode(true);
        params.danmakuParams.setHideByDefault(PlayerSettings.DanmakuSettings.isHideByDefault(context));
        params.danmakuParams.setBlockTop(PlayerSettings.DanmakuSettings.isBlockTop(context));
        params.danmakuParams.setBlockBottom(PlayerSettings.DanmakuSettings.isBlockBottom(context));
        params.danmakuParams.setForceGpuRender(PlayerSettings.DanmakuSettings.isForceGpuRender(context));
        params.danmakuParams.setMonospaced(PlayerSettings.DanmakuSettings.isMonospaced(context));
        params.danmakuParams.setTextStyle(PlayerSettings.DanmakuSettings.getTextStyle(context));
        params.danmakuParams.setBoldStyle(PlayerSettings.DanmakuSettings.isBoldStyle(context));
        params.danmakuParams.setRecommendEnabled(PlayerSettings.PlaybackSettings.isDanmakuRecommend(context));

        int remotePriority = PlayerSettings.DanmakuSettings.getMaxOnScreen(context);
        // -1 is kept, and any other value below 5 is reset to -1 and saved; e.g. 3 becomes -1,
        // while 5 or 20 pass through.
        if (remotePriority != -1 && remotePriority < 5) {
            remotePriority = -1;
            PlayerSettings.DanmakuSettings.setMaxOnScreen(context, remotePriority);
        }
        params.danmakuParams.setMaxOnScreen(remotePriority);

        // Each float below keeps values at or above its floor and otherwise saves the floor; the
        // text scale floor is 0.5, so 0.4 becomes 0.5.
        float remoteTextSizeScale = config.getFloatConfig(context, "danmaku_textsize_scale_factor", 1f);
        if (remoteTextSizeScale < 0.5f) {
            remoteTextSizeScale = 0.5f;
            config.setFloatConfig(context, "danmaku_textsize_scale_factor", 0.5f);
        }
        params.danmakuParams.setTextScale(remoteTextSizeScale);

        // The stroke scale defaults to 0.8 and has a floor of 0.5.
        float remoteStrokeWidthScaling = config.getFloatConfig(context, "danmaku_stroke_width_scaling", 0.8f);
        if (remoteStrokeWidthScaling < 0.5f) {
            remoteStrokeWidthScaling = 0.5f;
            config.setFloatConfig(context, "danmaku_stroke_width_scaling", 0.5f);
        }
        params.danmakuParams.setStrokeWidthScale(remoteStrokeWidthScaling);

        // The duration floor is 0.3, and the alpha floor below is 0.2, so a stored alpha of 0.1 is
        // saved as 0.2.
        float remoteDurationFactory = config.getFloatConfig(context, "danmaku_duration_factor", 1f);
        if (remoteDurationFactory < 0.3f) {
            remoteDurationFactory = 0.3f;
            config.setFloatConfig(context, "danmaku_duration_factor", 0.3f);
        }
        params.danmakuParams.setDurationFactor(remoteDurationFactory);

        float remoteAlpha = config.getFloatConfig(context, "danmaku_alpha_factor", 1f);
        if (remoteAlpha < 0.2f) {
            remoteAlpha = 0.2f;
            config.setFloatConfig(context, "danmaku_alpha_factor", 0.2f);
        }
        params.danmakuParams.setAlphaFactor(remoteAlpha);

        ParamsAccessor accessor = ParamsAccessor.create(params);
        // Background music follows the stored preference, default false; vertical player and
        // hidden navigation are set to true on every call; the live window flag comes from the
        // main settings, default true.
        Boolean remoteEnable = config.getBooleanConfig(context, "pref_player_enable_background_music", false);
        accessor.setSerializable("bundle_key_player_params_controller_enable_background_music",  remoteEnable);
        accessor.setSerializable("bundle_key_player_enable_vertical_player", true);
        accessor.setSerializable("bundle_key_player_params_controller_enable_live_window_play", MainSettingsStore.getInstance().getBoolean(context, "live_float_window_is_open", true));
        accessor.setSerializable("bundle_key_player_options_hide_navigation", true);
    }

    private static boolean isHuaweiP7Device() {
        // Case-insensitive substring match on the model name; lowercasing uses the root locale.
        return Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ROOT).contains("huawei p7");
    }
}

package app.player;

import android.app.Application;
import android.os.Build;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.blps.liveplayer.params.LiveDanmakuParams;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.norraria.blps.playerwrapper.context.VideoViewParams;

/**
 * Builds player params filled from stored preferences and the shared feature config.
 */
public class PlayerParamsFactory {
    public static final PlayerParams createPlayerParams() {
        PlayerParams params = new PlayerParams(new VideoViewParams(), new LiveDanmakuParams());
        // New params always go through the same defaults as existing ones.
        applyPlayerDefaults(params);
        return params;
    }

    public static final void applyPlayerDefaults(PlayerParams params) {
        PlayerFeatureConfig config = PrefsConfigStore.getInstance();
        Application context = AppHolder.getApplication();
        ResolveResourceParams resolveResourceParams = params.videoParams.getResolveParams();
        // No alias and expected quality 0 are reset on every call, whatever the params held
        // before.
        resolveResourceParams.mHasAlias = false;
        resolveResourceParams.mExpectedQuality = 0;
        resolveResourceParams.mEnablePlayUrlHttps = QualityTable.PlayerPrefs.isPlayUrlHttpsEnabled(context);
        params.videoParams.mSourceType = QualityTable.PlayerPrefs.getSourceType(context);
        params.videoParams.mDecoderEnabled = QualityTable.PlayerPrefs.isDecoderEnabled(context);
        params.videoParams.mVideoCodecId = QualityTable.PlayerPrefs.getVideoCodecId(context);
        // Codec id is 1 on models containing "huawei p7" or on API levels below 17, and 2
        // otherwise.
        if (isHuaweiP7Device() || Build.VERSION.SDK_INT < 17) {
            params.videoParams.mVideoCodecId = 1;
        } else {
            params.videoParams.mVideoCodecId = 2;
        }
        params.videoParams.mAudioCodecId = QualityTable.PlayerPrefs.getAudioCodecId(context);

        // Fixed danmaku are always shown; the other kinds follow preferences.
        params.danmakuParams.setShowFixed(true);
        params.danmakuParams.setShowFloat(QualityTable.DanmakuPrefs.getShowFloat(context));
        params.danmakuParams.setShowTop(QualityTable.DanmakuPrefs.getShowTop(context));
        params.danmakuParams.setShowScroll(QualityTable.DanmakuPrefs.getShowScroll(context));
        params.danmakuParams.setShowBottom(QualityTable.DanmakuPrefs.getShowBottom(context));
        params.danmakuParams.setShowReverse(QualityTable.DanmakuPrefs.getShowReverse(context));
        params.danmakuParams.setMaxLines(QualityTable.DanmakuPrefs.getMaxLines(context));
        params.danmakuParams.setShowRoll(QualityTable.DanmakuPrefs.getShowRoll(context));
        params.danmakuParams.setAllowTop(QualityTable.PlayerPrefs.isDanmakuAllowTop(context));

        int remotePriority = QualityTable.DanmakuPrefs.getPriority(context);
        // -1 and values of 5 or more are kept. Any other value is replaced by -1 and written back,
        // e.g. stored 3 becomes -1 and stays -1; stored 7 stays 7.
        if (remotePriority != -1 && remotePriority < 5) {
            remotePriority = -1;
            QualityTable.DanmakuPrefs.setPriority(context, remotePriority);
        }
        params.danmakuParams.setPriority(remotePriority);

        float remoteTextSizeScale = config.getFloatConfig(context, "danmaku_textsize_scale_factor", 1f);
        // Lower bound only, and the clamped value is persisted. E.g. 0.3 becomes 0.5 and is saved;
        // 2.0 is kept as is.
        if (remoteTextSizeScale < 0.5f) {
            remoteTextSizeScale = 0.5f;
            config.setFloatConfig(context, "danmaku_textsize_scale_factor", 0.5f);
        }
        params.danmakuParams.setTextScale(remoteTextSizeScale);

        // Defaults to 0.8 when unset; it is clamped to at least 0.5 the same way.
        float remoteStrokeWidthScaling = config.getFloatConfig(context, "danmaku_stroke_width_scaling", 0.8f);
        if (remoteStrokeWidthScaling < 0.5f) {
            remoteStrokeWidthScaling = 0.5f;
            config.setFloatConfig(context, "danmaku_stroke_width_scaling", 0.5f);
        }
        params.danmakuParams.setStrokeWidthScale(remoteStrokeWidthScaling);

        float remoteDurationFactory = config.getFloatConfig(context, "danmaku_duration_factor", 1f);
        // Floor is 0.3 and is written back when applied.
        if (remoteDurationFactory < 0.3f) {
            remoteDurationFactory = 0.3f;
            config.setFloatConfig(context, "danmaku_duration_factor", 0.3f);
        }
        params.danmakuParams.setDurationFactor(remoteDurationFactory);

        float remoteAlpha = config.getFloatConfig(context, "danmaku_alpha_factor", 1f);
        // Floor is 0.2 and is written back when applied.
        if (remoteAlpha < 0.2f) {
            remoteAlpha = 0.2f;
            config.setFloatConfig(context, "danmaku_alpha_factor", 0.2f);
        }
        params.danmakuParams.setAlphaFactor(remoteAlpha);

        ParamsAccessor accessor = ParamsAccessor.create(params);
        Boolean remoteEnable = config.getBooleanConfig(context, "pref_player_enable_background_music", false);
        // Background music follows the feature config and is off by default.
        accessor.putParam("bundle_key_player_params_controller_enable_background_music",  remoteEnable);
        // Always enabled here; BasePlayerAdapter reads this key to pick the vertical thumb screen
        // mode.
        accessor.putParam("bundle_key_player_enable_vertical_player", true);
        // Floating window play defaults to on when the preference is absent.
        accessor.putParam("bundle_key_player_params_controller_enable_live_window_play", BiliPrefs.getBoolean(context, "live_float_window_is_open", true));
        accessor.putParam("bundle_key_player_options_hide_navigation", true);
    }

    private static boolean isHuaweiP7Device() {
        // Case-insensitive substring match on the model name; lowercasing uses the default locale.
        return Build.MODEL != null && Build.MODEL.toLowerCase().contains("huawei p7");
    }
}

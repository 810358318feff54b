/*
 * Fetches remote game-center configuration and persists it. scheduleLoad posts a delayed message
 * to ConfigHandler, whose handleMessage fires three independent asynchronous requests through
 * BiligameApiService2: base config, hot config and error messages. Each success callback writes
 * its results into SharedPreferences and pushes some of them straight into GameConfigHelper,
 * DownloadHelper, ScaleConfig or ErrorMessages, so the values take effect without a restart.
 * Failed requests are ignored and leave previously stored values in place.
 */
package com.bilibili.biligame.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bilibili.okretro.ServiceGenerator;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.api.config.BiligameApiService2;
import com.bilibili.biligame.api.config.BiligameConfig;
import com.bilibili.biligame.api.config.BiligameHotConfig;
import com.bilibili.biligame.ui.image.ScaleConfig;
import com.bilibili.game.DownloadHelper;
import com.bilibili.xpref.XprefManager;

import java.util.Map;

/**
 * 负责配置的加载、保存
 */
public class ConfigLoader {

    private volatile static ConfigLoader instance;
    private Context context;
    private Handler handler;

    private ConfigLoader(Context context) {
        // Only the application context is stored, so a passed Activity is not retained; a null
        // argument falls back to BiliContext.getApplication().
        this.context = context != null ? context.getApplicationContext() :
                BiliContext.getApplication();
    }

    public static ConfigLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    // The context of the first caller wins; context arguments from later calls are
                    // ignored.
                    instance = new ConfigLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * schedule load remote config
     */
    public void scheduleLoad() {
        // The handler is created lazily on the first call. Handler's no-looper constructor binds
        // it to the calling thread's Looper, so that first call must come from a thread with a
        // Looper, and all later loads run on that thread.
        if (handler == null) {
            handler = new ConfigHandler(context);
        }
        // Dropping any pending message before posting debounces the calls: several scheduleLoad
        // calls within 200 ms produce a single load, 200 ms after the last one.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 200);
    }

    private static final class ConfigHandler extends Handler {
        private Context context;

        ConfigHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception while creating the service or enqueueing a request is swallowed, and
            // the requests after it in this method are then not sent.
            try {
                // The three requests are enqueued back to back and complete in any order; each one
                // is handled on its own.
                BiligameApiService2 service = ServiceGenerator.getService(BiligameApiService2.class);
                service.getConfig().enqueue(new ResultCallback<BiligameConfig>() {
                    @Override
                    public void onSuccess(BiligameConfig result) {
                        handleConfig(result);
                    }

                    void handleConfig(BiligameConfig result) {
                        // A null body is skipped entirely, keeping whatever was saved before.
                        if (result != null) {
                            GameConfigHelper.saveNativeConfig(context,
                                    result.nativeSwitch,
                                    result.version,
                                    result.notLoginSwitch);
                            GameConfigHelper.applyWebViewConfig(context,
                                    result.webviewSwitch,
                                    true);
                        }
                    }

                    // Failures are ignored; the next scheduleLoad requests the config again.
                    @Override
                    public void onFailure(Throwable t) {
                    }
                });

                service.getHotConfig().enqueue(new ResultCallback<BiligameHotConfig>() {
                    @Override
                    public void onSuccess(BiligameHotConfig result) {
                        handleHotConfig(result);
                    }

                    void handleHotConfig(BiligameHotConfig result) {
                        if (result != null) {
                            // All hot-config writes go into one editor that is applied once at the
                            // end, so these keys are stored together.
                            SharedPreferences.Editor editor =
                                    XprefManager.getSharedPreferences(context, "pref_key_gamecenter")
                                            .edit();
                            // Negative values are skipped and keep the stored value; zero or more
                            // overwrites it.
                            if (result.recoveryDuration >= 0) {
                                // Recovery configuration.
                                int recoverDuration = result.recoveryDuration;
                                editor.putInt("pref_key_gamecenter_recovery_duration",
                                        recoverDuration);
                            }
                            if (result.minSpaceLeft >= 0) {
                                editor.putInt("pref_key_gamecenter_min_space_left", result.minSpaceLeft);
                            }
                            // The not-login flag is only stored together with a non-empty detail
                            // switch string.
                            if (!TextUtils.isEmpty(result.gameDetailSwitch)) {
                                editor.putString("pref_key_gamecenter_gamedetail", result.gameDetailSwitch)
                                        .putBoolean("pref_key_gamecenter_gamedetail_not_login",
                                                result.gameDetailEnableNotLogin);
                            }

                            // An empty or missing page map keeps the previously stored one,
                            // whereas empty online params below remove the stored entry. Both are
                            // serialized as JSON strings and are also set in memory on
                            // GameConfigHelper.
                            if (result.pageMap != null && !result.pageMap.isEmpty()) {
                                editor.putString("pref_name_gamecenter_page_switch",
                                        JSONObject.toJSONString(result.pageMap));
                                GameConfigHelper.setPageSwitchMap(result.pageMap);
                            }

                            if (result.onlineParams != null && !result.onlineParams.isEmpty()) {
                                editor.putString("pref_name_game_online_params",
                                        JSONObject.toJSONString(result.onlineParams));
                                GameConfigHelper.setOnlineParams(result.onlineParams);
                            } else {
                                editor.remove("pref_name_game_online_params");
                            }


                            // applyWebViewConfig is called from both the base and the hot config
                            // callbacks; whichever response arrives later makes the last call.
                            GameConfigHelper.applyWebViewConfig(context,
                                    result.webViewGrayRange,
                                    true);

                            DownloadHelper.saveConfig(context,
                                    result.downloaderConfigVersion,
                                    result.downloader);

                            // ScaleConfig receives the shared editor, so its keys are committed by
                            // the same apply below.
                            ScaleConfig.getInstance(context)
                                    .updateFromConfig(result, context, editor);
                            // apply writes asynchronously; the in-memory setters above have
                            // already taken effect.
                            editor.apply();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });

                service.getErrorConfig().enqueue(new ResultCallback<Map<String, Map<String, String>>>() {
                    @Override
                    public void onSuccess(Map<String, Map<String, String>> result) {
                        handleErrorConfig(result);
                    }

                    void handleErrorConfig(Map<String, Map<String, String>> result) {
                        if (result != null && !result.isEmpty()) {
                            SharedPreferences.Editor editor =
                                    context.getSharedPreferences("pref_name_game_center_error_config",
                                            Context.MODE_PRIVATE)
                                            .edit();
                            // The store is wiped and rewritten only when a non-empty map arrives,
                            // so business keys missing from the new response disappear from disk.
                            editor.clear();
                            for (Map.Entry<String, Map<String, String>> entry : result.entrySet()) {
                                String key = entry.getKey();
                                Map<String, String> value = entry.getValue();
                                // Entries with an empty key or an empty inner map are not stored,
                                // but they still reach ErrorMessages through the full result map
                                // below.
                                if (TextUtils.isEmpty(key) || value == null || value.isEmpty()) {
                                    continue;
                                }
                                // Each entry is serialized separately, so a failing entry only
                                // drops itself.
                                try {
                                    String val = JSONObject.toJSONString(value);
                                    if (!TextUtils.isEmpty(val)) {
                                        editor.putString(key, val);
                                    }
                                } catch (Throwable e) { }
                            }
                            // After persisting, the in-memory table in ErrorMessages is replaced,
                            // which also stops it from reading these preferences lazily.
                            editor.apply();

                            // 刷新配置，并直接应用
                            ErrorMessages.getInstance(context)
                                    .setRemoteMessages(result);

                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            } catch (Throwable e) {
            }
        }
    }
}

/*
 * Holds the process-wide downloader settings (version, file mode, block count, thread count,
 * record mode) and works them out from remote config plus a locally cached copy. loadConfig first
 * copies a newer remote config string into the "pref_game_center_downloader" preferences. It then
 * installs either the cached values, for accounts whose id ends with a gray-range token, or counts
 * derived from remote limits. saveConfig writes a supplied config only when its version is newer,
 * and the static getters read whichever DownloaderConfig the lazily created singleton last
 * received.
 */
package com.bilibili.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.game.service.bean.DownloaderConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.xpref.XprefManager;

import tv.danmaku.android.log.BLog;

public class DownloadHelper {
    private static volatile DownloadHelper instance = null;
    /**
     * Volatile so a config installed by loadConfig on one thread is seen by getters on others;
     * until then it holds DownloaderConfig's defaults.
     */
    private volatile DownloaderConfig config = new DownloaderConfig();

    /**
     * Null, blank or non-numeric text gives def, e.g. "4" gives 4 and "x" gives def.
     */
    public static int parseIntOrDefault(String value, int def) {
        int i = def;
        try {
            i = Integer.parseInt(value);
        } catch (Throwable e) {
        }
        return i;
    }

    public static void loadConfig(Context context) {
        try {
            SharedPreferences prefs = XprefManager.getSharedPreferences(context.getApplicationContext(), "pref_game_center_downloader");
            int version = FreeDataHelper.RemoteDownloadConfig.getConfigVersion();
            // The cache is refreshed only when the remote version is strictly higher, so stored 3
            // and remote 3 leave the prefs as they are.
            if (version > prefs.getInt("config_version", 0)) {
                String str = FreeDataHelper.RemoteDownloadConfig.getConcurrentConfig();
                DownloaderConfig cfg = parseConfig(null, str);
                prefs.edit().putInt("config_version", version).putInt("version", cfg.downloaderVersion).putInt("block_num", cfg.blockNum).putInt("thread_num", cfg.threadNum).putInt("file_mode", cfg.fileMode).putString("gray_range", FreeDataHelper.RemoteDownloadConfig.getGrayRange()).apply();
            }
            boolean enableGray = false;
            DownloaderConfig cfg2 = new DownloaderConfig();
            String grayRange = prefs.getString("gray_range", "");
            String userhashId = "-1";
            if (BiliAccount.getInstance(context).isLoggedIn()) {
                userhashId = String.valueOf(BiliAccount.getInstance(context).getMid());
            }
            // Gray range is a comma list of suffixes matched against the decimal account id, or
            // "-1" when logged out. For example, "3,7" enables gray for id 12347, and empty tokens
            // match no one.
            if (!TextUtils.isEmpty(grayRange)) {
                String[] split = grayRange.split(",");
                int length = split.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    String str2 = split[i];
                    if (!TextUtils.isEmpty(str2) && userhashId.endsWith(str2)) {
                        enableGray = true;
                        break;
                    }
                    i++;
                }
            }
            if (enableGray) {
                cfg2.downloaderVersion = prefs.getInt("version", 0);
                cfg2.fileMode = prefs.getInt("file_mode", 0);
                cfg2.blockNum = prefs.getInt("block_num", 1);
                cfg2.fileRecordMode = prefs.getInt("records_mode", 0);
                int num = prefs.getInt("thread_num", 1);
                // The cached thread count is clamped to [1, available processors]: 8 on a 4-core
                // device becomes 4, and 0 becomes 1.
                int systemCpuNum = Runtime.getRuntime().availableProcessors();
                if (num > systemCpuNum) {
                    num = systemCpuNum;
                }
                if (num < 1) {
                    num = 1;
                }
                cfg2.threadNum = num;
            } else {
                // Outside gray, a remote max thread number outside 1..3 becomes 1. With max thread
                // 2 and max request 3 this gives blockNum 2 and threadNum 6; the other fields keep
                // their defaults.
                int maxThreadNum = FreeDataHelper.RemoteDownloadConfig.getMaxThreadNumber();
                if (maxThreadNum <= 0 || maxThreadNum > 3) {
                    maxThreadNum = 1;
                }
                cfg2.blockNum = maxThreadNum;
                cfg2.threadNum = FreeDataHelper.RemoteDownloadConfig.getMaxRequestNumber() * maxThreadNum;
            }
            // An exception anywhere above skips this call, so the previously installed config
            // stays in effect.
            getInstance().setConfig(cfg2);
        } catch (Throwable e) {
        }
    }

    /**
     * Fills cfg in place, or a new one when it is null, from
     * "version,fileMode,blockNum,threadNum[,recordMode]". For example, "2,1,3,4,1" sets all five
     * fields, while fewer than four fields leaves cfg unchanged. Unparseable fields fall back to 0
     * or 1.
     */
    @NonNull
    private static DownloaderConfig parseConfig(DownloaderConfig cfg, String str) {
        if (cfg == null) {
            cfg = new DownloaderConfig();
        }
        if (!TextUtils.isEmpty(str)) {
            String[] split = str.split(",");
            if (split.length > 3) {
                cfg.downloaderVersion = parseIntOrDefault(split[0], 0);
                cfg.fileMode = parseIntOrDefault(split[1], 0);
                cfg.blockNum = parseIntOrDefault(split[2], 1);
                cfg.threadNum = parseIntOrDefault(split[3], 1);
            }
            if (split.length > 4) {
                cfg.fileRecordMode = parseIntOrDefault(split[4], 0);
            }
        }
        return cfg;
    }

    /**
     * Acts only when version is newer than the cached config_version. cfg.concurrentConfig is
     * parsed into cfg itself and every field plus the gray range is written. A null cfg clears the
     * whole file instead, resetting config_version to 0 so the next loadConfig copies any remote
     * version above 0.
     */
    public static void saveConfig(Context context, int version, DownloaderConfig cfg) {
        try {
            SharedPreferences prefs = XprefManager.getSharedPreferences(context.getApplicationContext(), "pref_game_center_downloader");
            if (prefs.getInt("config_version", 0) < version) {
                if (cfg != null) {
                    DownloaderConfig cfg2 = parseConfig(cfg, cfg.concurrentConfig);
                    prefs.edit().putInt("config_version", version).putInt("thread_num", cfg2.threadNum).putInt("version", cfg2.downloaderVersion).putInt("file_mode", cfg2.fileMode).putInt("block_num", cfg2.blockNum).putInt("records_mode", cfg2.fileRecordMode).putString("gray_range", cfg2.grayRange).apply();
                    return;
                }
                prefs.edit().clear().apply();
            }
        } catch (Throwable th) {
        }
    }


    /**
     * Double-checked locking; the volatile instance field keeps other threads from seeing a partly
     * built object.
     */
    private static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    private void setConfig(DownloaderConfig cfg) {
        this.config = cfg;
    }

    public static int getDownloaderVersion() {
        return getInstance().config.downloaderVersion;
    }

    public static int getFileMode() {
        return getInstance().config.fileMode;
    }

    public static int getThreadNum() {
        return getInstance().config.threadNum;
    }

    /**
     * Only a fileRecordMode of exactly 1 counts as enabled.
     */
    public static boolean isRecordModeEnabled() {
        return getInstance().config != null && getInstance().config.fileRecordMode == 1;
    }

    public static int getBlockNum(DownloadInfo info) {
        return getInstance().config.blockNum;
    }

    /**
     * Builds {"downloaderInfo":{...}} from the download's own version and file mode, its block
     * list size (-1 when blockInfos is null) and the global record-mode flag. errorMsg is logged
     * and added only on request. Returns "" for a null info or on any failure.
     */
    public static String getDownloadInfoJson(DownloadInfo info, boolean appendErrorMessage) {
        if (info == null) {
            return "";
        }
        try {
            JSONObject result = new JSONObject();
            JSONObject json = new JSONObject();
            json.put("downloadVersion", Integer.valueOf(info.downloaderVersion));
            json.put("fileMode", Integer.valueOf(info.fileMode));
            json.put("blockNum", Integer.valueOf(info.blockInfos != null ? info.blockInfos.size() : -1));
            json.put("retainFileRecords", Boolean.valueOf(isRecordModeEnabled()));
            if (appendErrorMessage) {
                BLog.e("DownloadHelper", "errorMsg = " + info.errorMsg);
                json.put("errorMsg", info.errorMsg);
            }
            result.put("downloaderInfo", json);
            return result.toJSONString();
        } catch (Throwable th) {
            return "";
        }
    }

}

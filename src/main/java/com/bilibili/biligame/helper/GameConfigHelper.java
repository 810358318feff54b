/*
 * Reads and stores game-center feature switches in the pref_key_gamecenter preference file and
 * answers yes/no and URL questions from them. Remote config values come in through updateSwitches,
 * which calls saveNativeConfig and saveMainWebConfig; both guard their writes with one shared
 * version key. The is...Enabled readers later parse the stored lists against the logged-in user's
 * mid. Page switches, WebView whitelist entries and online parameters are loaded lazily into
 * static caches on first read, unless a setter has filled them first. Most readers catch
 * exceptions and fall back to a fixed default.
 */
package com.bilibili.biligame.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import app.player.ExceptionLogger;
import app.player.FeaturedFragment;
import tv.danmaku.android.util.StringParseUtils;
import app.player.RemoteConfig;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.xpref.XprefManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class GameConfigHelper {

    public static String defaultText = "";

    public static boolean enabledFlag = false;

    /**
     * Cache for isPageSwitchOn; null means not loaded yet.
     */
    private static Map mPageSwitchMap;
    /**
     * Must hold a SystemClock.elapsedRealtime value, not wall-clock time, because
     * isInRecoveryWindow subtracts it from elapsedRealtime; 0 means no recovery has been recorded.
     */
    public static long lastRecoveryTime = 0;

    /**
     * Decides the native switch from the list stored by saveNativeConfig. The value is expected
     * wrapped in one character on each side, such as "[12,34]": spaces are removed, both ends
     * stripped, and the rest split on commas. A logged-in user is on only if their mid ends with a
     * non-empty entry, so mid 10034 matches "34" but not "35". Logged-out users get the stored
     * not-login flag. Any exception yields false.
     */
    public static boolean isNativeEnabled(Context context) {
        boolean result = false;
        try {
            SharedPreferences sharedPreferences = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
            String nativeConfig = "";
            if (sharedPreferences.contains("pref_key_gamecenter_native")) {
                nativeConfig = sharedPreferences.getString("pref_key_gamecenter_native", "");
            }
            // No stored list at all means the switch is on for everyone, logged in or not.
            if (TextUtils.isEmpty(nativeConfig)) {
                result = true;
            } else {
                String userId = null;
                if (BiliAccount.getInstance(context).isLoggedIn()) {
                    // The mid is turned into decimal text so the list entries can be matched as
                    // suffixes of it.
                    userId = String.valueOf(BiliAccount.getInstance(context).getAccountInfo2().getMid());
                }
                // Removing spaces first keeps an entry written as " 34" from failing the suffix
                // test.
                nativeConfig = nativeConfig.replace(" ", "");
                // Drops the first and last character whatever they are. A value that is one
                // character long after space removal throws here and ends in the catch with false.
                nativeConfig = nativeConfig.substring(1, nativeConfig.length() - 1);
                String[] splits = nativeConfig.split(",");
                if (splits != null && splits.length > 0) {
                    // A stored "[]" leaves one empty entry, which the loop skips, so a logged-in
                    // user is off while a logged-out user gets the stored flag.
                    if (!TextUtils.isEmpty(userId)) {
                        String temp;
                        boolean isEnd = false;
                        for (int i = 0; i < splits.length; i++) {
                            temp = splits[i];
                            if (!TextUtils.isEmpty(temp) && userId.endsWith(temp)) {
                                result = true;
                                BLog.d("GameConfigHelper", "login enableNativeOnline " + result);
                                isEnd = true;
                                break;
                            } else {
                                BLog.d("GameConfigHelper", "userId = " + userId + " id = " + temp);
                            }
                        }
                        if (!isEnd) {
                            result = false;
                        }
                    } else if (!BiliAccount.getInstance(context).isLoggedIn()) {
                        // The flag is saved together with the list by saveNativeConfig; it
                        // defaults to true if absent.
                        result = sharedPreferences.getBoolean("pref_key_gamecenter_not_login_native", true);
                        BLog.d("GameConfigHelper", "unlogin enableNativeOnline " + result);
                    }

                }
            }
        } catch (Exception e) {
            // Every statement that can throw here runs before result is set, so a failure returns
            // false.
            BLog.d("GameConfigHelper", e.getMessage());
        }
        return result;
    }

    /**
     * True only when the stored web switch is exactly "1". Absent, empty or any other text, or an
     * exception, gives false.
     */
    public static boolean isMainWebEnabled(Context context) {
        boolean result = false;
        try {
            SharedPreferences sharedPreferences = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
            String mainWebConfig = "";
            if (sharedPreferences.contains("pref_key_gamecenter_main_web")) {
                mainWebConfig = sharedPreferences.getString("pref_key_gamecenter_main_web", "");
            }
            if (!TextUtils.isEmpty(mainWebConfig)) {
                result = "1".equals(mainWebConfig);
            }
        } catch (Exception e) {
            BLog.d("GameConfigHelper", e.getMessage());
        }
        return result;
    }

    /**
     * Remote values are stored only when they and the config version are non-empty and the version
     * is newer than the stored one; the web switch is stored at an equal version too, as the
     * native save has stored that version first. The method always returns true.
     */
    public static boolean updateSwitches(Context context) {
        String version;
        // 初始化 native开关
        version = RemoteConfig.getInstance().getString("gamecenter_config_version", "");
        String nVal = RemoteConfig.getInstance().getString("native_switch", "");
        // The not-login flag is read from remote config now and stored with the list, so
        // isNativeEnabled later uses this snapshot rather than the live remote value.
        saveNativeConfig(context, nVal, version, isNotLoginNativeEnabled(context));
        // 初始化 mainweb开关
        String mainWeb = RemoteConfig.getInstance().getString("webview_switch", "");
        // This save does not depend on the native save succeeding: if native_switch is empty, only
        // the version comparison here decides.
        saveMainWebConfig(context, mainWeb, version);
        return true;
    }

    /**
     * Defaults to true when remote config has no value.
     */
    public static boolean isNotLoginNativeEnabled(Context context) {
        return RemoteConfig.getInstance().getBoolean("enable_not_login_native", true);
    }

    public static boolean isAndroidIChannel() {
        // Exact, case-sensitive comparison with the configured app secret.
        return "android_i".equals(BiliConfig.getAppSecret());
    }

    public static void reportTimeEvents(Context context) {
        // Both timers are keyed by FeaturedFragment's class name.
        ReportHelper.getInstance(context).beginPerformance("ShowTime", FeaturedFragment.class.getName());
        ReportHelper.getInstance(context).beginPerformance("RouterTime", FeaturedFragment.class.getName());
    }

    /**
     * An openByH5=1 query parameter forces the web page and overrides every stored switch. A null
     * uri or any other value falls through to the game-detail switch.
     */
    public static boolean shouldOpenNative(Context context, Uri uri) {
        String openByH5 = "0";
        if (uri != null) {
            // getQueryParameter returns null when the parameter is absent, and the "1".equals
            // check below handles that.
            openByH5 = uri.getQueryParameter("openByH5");
        }
        if ("1".equals(openByH5)) {
            return false;
        }
        return isGameDetailNativeEnabled(context);
    }

    /**
     * Parses the game-detail list the same way as isNativeEnabled, but the logged-out default is
     * false instead of true. An absent or empty list still means on for everyone. For example,
     * stored " [5, 78] " becomes "5,78", and mid 1278 ends with "78", which gives true.
     */
    public static boolean isGameDetailNativeEnabled(Context context) {
        boolean result = false;
        try {
            SharedPreferences sharedPreferences = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
            String nativeConfig = "";
            if (sharedPreferences.contains("pref_key_gamecenter_gamedetail")) {
                nativeConfig = sharedPreferences.getString("pref_key_gamecenter_gamedetail", "");
            }
            if (TextUtils.isEmpty(nativeConfig)) {
                result = true;
            } else {
                String userId = null;
                if (BiliAccount.getInstance(context).isLoggedIn()) {
                    userId = String.valueOf(BiliAccount.getInstance(context).getAccountInfo2().getMid());
                }
                nativeConfig = nativeConfig.replace(" ", "");
                nativeConfig = nativeConfig.substring(1, nativeConfig.length() - 1);
                String[] splits = nativeConfig.split(",");
                if (splits != null && splits.length > 0) {
                    if (!TextUtils.isEmpty(userId)) {
                        String temp;
                        boolean isEnd = false;
                        for (int i = 0; i < splits.length; i++) {
                            temp = splits[i];
                            if (!TextUtils.isEmpty(temp) && userId.endsWith(temp)) {
                                result = true;
                                BLog.d("GameConfigHelper", "login gameDetail enableNativeOnline " + result);
                                isEnd = true;
                                break;
                            } else {
                                BLog.d("GameConfigHelper", "userId = " + userId + " id = " + temp);
                            }
                        }
                        if (!isEnd) {
                            result = false;
                        }
                    } else if (!BiliAccount.getInstance(context).isLoggedIn()) {
                        // No method in this class writes this key, so unless something else stores
                        // it, logged-out users stay off.
                        result = sharedPreferences.getBoolean("pref_key_gamecenter_gamedetail_not_login", false);
                        BLog.d("GameConfigHelper", "unlogin gameDetail enableNativeOnline " + result);
                    }

                }
            }
        } catch (Exception e) {
            BLog.d("GameConfigHelper", e.getMessage());
        }
        return result;
    }

    /**
     * Any Throwable, including one from getInstance, is ignored without logging.
     */
    public static void refreshGameConfig(Context context) {
        try {
            ConfigLoader.getInstance(context).scheduleLoad();
        } catch (Throwable th) {

        }
    }

    /**
     * Writes the list, the version and the flag in one edit, but only when both strings are
     * non-empty and the stored version is missing or strictly lower. For example, a stored "3"
     * with an incoming "4" writes, while an incoming "3" keeps the old values. A null
     * needNotLoginNative fails on unboxing inside the try, so nothing is written.
     */
    public static void saveNativeConfig(Context context, String nVal, String version, Boolean needNotLoginNative) {
        if (!TextUtils.isEmpty(nVal) && !TextUtils.isEmpty(version)) {
            SharedPreferences spf = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
            try {
                if (!spf.contains("pref_key_gamecenter_version")
                        || StringParseUtils.parseInt(spf.getString("pref_key_gamecenter_version", "0"))
                        < StringParseUtils.parseInt(version)) {
                    spf.edit()
                            .putString("pref_key_gamecenter_version", version)
                            .putString("pref_key_gamecenter_native", nVal)
                            .putBoolean("pref_key_gamecenter_not_login_native", needNotLoginNative)
                            .apply();
                }
            } catch (Exception e) {
                BLog.d("GameConfigHelper", e.getMessage());
            }
        }
    }

    /**
     * Differs from saveNativeConfig in using <=, so an equal version still overwrites the web
     * switch. A stored "4" with an incoming "4" writes; an incoming "3" does not.
     */
    public static void saveMainWebConfig(Context context, String mainWeb, String version) {
        if (!TextUtils.isEmpty(mainWeb) && !TextUtils.isEmpty(version)) {
            SharedPreferences spf = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
            try {
                if (!spf.contains("pref_key_gamecenter_version")
                        || StringParseUtils.parseInt(spf.getString("pref_key_gamecenter_version", "0"))
                        <= StringParseUtils.parseInt(version)) {
                    spf.edit()
                            .putString("pref_key_gamecenter_version", version)
                            .putString("pref_key_gamecenter_main_web", mainWeb)
                            .apply();
                }
            } catch (Exception e) {
                BLog.d("GameConfigHelper", e.getMessage());
            }
        }
    }

    /**
     * Returns the remote URL only when the stored open-remote flag is 1 and the stored URL is
     * non-empty. Otherwise, or on any error, it returns the bundled asset page. The stored URL's
     * default is that same asset page, so the flag set without a URL also yields it.
     */
    public static String getInternationalFallbackUrl(@NonNull Context context) {
        try {
            SharedPreferences spf = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
            int internationalOpenRemote = spf.getInt("pref_key_gamecenter_international_open_remote", 0);
            String internationalRemoteUrl = spf.getString("pref_key_gamecenter_international_remote_url", "file:///android_asset/gamecenter_international_error.html");
            if (internationalOpenRemote == 1 && !TextUtils.isEmpty(internationalRemoteUrl)) {
                return internationalRemoteUrl;
            }
        } catch (Throwable th) {
        }
        return "file:///android_asset/gamecenter_international_error.html";
    }

    /**
     * Reads the same flag as getInternationalFallbackUrl. It is true only for 1, and false on any
     * error, such as the key holding a non-int type, which makes getInt throw.
     */
    public static Boolean isInternationalRemoteOpen(@NonNull Context context) {
        Boolean isInternationalRemoteOpen = false;
        try {
            SharedPreferences spf = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
            int internationalOpenRemote = spf.getInt("pref_key_gamecenter_international_open_remote", 0);
            isInternationalRemoteOpen = internationalOpenRemote == 1;
        } catch (Throwable th) {
        }
        return isInternationalRemoteOpen;
    }

    /**
     * True while less than the stored duration in seconds (default 30) has passed since
     * lastRecoveryTime. With lastRecoveryTime at 100000 ms, an elapsedRealtime of 129999 is inside
     * the window and 130000 is not. A lastRecoveryTime of 0 is always outside.
     */
    public static boolean isInRecoveryWindow(Context context) {
        boolean ret = false;
        try {
            SharedPreferences spf = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
            int recoveryDuration = spf.getInt("pref_key_gamecenter_recovery_duration", 30); // 默认30s
            if (lastRecoveryTime > 0 && (SystemClock.elapsedRealtime() - lastRecoveryTime) < (recoveryDuration * 1000)) {
                ret = true;
            }
        } catch (Throwable th) {
        }
        return ret;
    }

    @UiThread
    public static boolean isPageSwitchOn(Context context, String key) {
        try {
            if (mPageSwitchMap == null) {
                SharedPreferences spf = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
                String pageSwitch = spf.getString("pref_name_gamecenter_page_switch", null);
                if (pageSwitch != null) {
                    mPageSwitchMap = JSONObject.parseObject(pageSwitch, HashMap.class);
                }
                // Keeps the cache non-null, so the preferences are read at most once until
                // setPageSwitchMap replaces the map.
                if (mPageSwitchMap == null) {
                    mPageSwitchMap = Collections.emptyMap();
                }
            }
            Object sw = mPageSwitchMap.get(key);
            return sw == null || sw.equals(0);
        } catch (Throwable th) {
            ExceptionLogger.logError("", th);
        }
        return true;
    }

    /**
     * Replaces the cache directly and bypasses the stored JSON. Passing null makes the next
     * isPageSwitchOn reload from preferences.
     */
    @UiThread
    public static void setPageSwitchMap(Map pageSwitchMap) {
        mPageSwitchMap = pageSwitchMap;
    }

    /**
     * Parsed whitelist entries; null means not loaded yet, and an empty array means loaded with no
     * entries.
     */
    private static String[] sWebViewConfigs;
    /**
     * Last raw config string applied, used to skip re-parsing identical input.
     */
    private static String mWebViewConfig;

    /**
     * Re-parses only when the raw string differs from the last one; TextUtils.equals treats two
     * nulls as equal, so a first call with null changes nothing. A bracketed value longer than two
     * characters is split on commas without trimming, so entries must be written without spaces.
     * Anything else, including "" and "[]", yields an empty array. When apply is true, the raw
     * string is also persisted.
     */
    public static void applyWebViewConfig(Context context, String webViewConfig, boolean apply) {
        try {
            if (!TextUtils.equals(webViewConfig, mWebViewConfig)) {
                mWebViewConfig = webViewConfig;
                if (webViewConfig != null && webViewConfig.length() > 2 && webViewConfig.startsWith("[") && webViewConfig.endsWith("]")) {
                    String[] splits = webViewConfig.substring(1, webViewConfig.length() - 1).split(",");
                    sWebViewConfigs = splits;
                } else {
                    sWebViewConfigs = new String[0];
                }
                if (apply) {
                    XprefManager.getSharedPreferences(context, "pref_key_gamecenter").edit()
                            .putString("pref_key_gamecenter_web_view_config", webViewConfig)
                            .apply();
                }
            }
        } catch (Throwable ignored) {
            ExceptionLogger.logError("", ignored);
        }
    }

    /**
     * Loads the whitelist from preferences on first use. It returns true if the current mid, or
     * "-1" when the mid is 0 or less, ends with any non-empty entry. Entry "7" matches mid 1007,
     * and entry "1" or "-1" matches every logged-out user. An empty list or any error gives false.
     */
    public static boolean isInWebViewWhitelist(Context context) {
        try {
            String[] configs = sWebViewConfigs;
            if (configs == null) {
                applyWebViewConfig(context,
                        XprefManager.getSharedPreferences(context, "pref_key_gamecenter").getString("pref_key_gamecenter_web_view_config", ""),
                        false);
                configs = sWebViewConfigs;
            }
            if (configs != null && configs.length != 0) {
                // The mid is read without a login check; a value of 0 or less is treated as logged
                // out.
                long userId = BiliAccount.getInstance(context).getMid();
                String uid = userId > 0 ? String.valueOf(userId) : "-1";

                for (String item : configs) {
                    if (!TextUtils.isEmpty(item) && uid.endsWith(item)) {
                        return true;
                    }
                }
            }
        } catch (Throwable th) {
            ExceptionLogger.logError("", th);
        }

        return false;
    }

    /**
     * Cache for getOnlineParam, filled either by setOnlineParams or lazily from preferences.
     */
    private static Map onlineParamsMap;

    @UiThread
    public static void setOnlineParams(Map map) {
        onlineParamsMap = map;
    }

    /**
     * Returns the cached value's toString, or "" when the key is missing, no context is available,
     * or anything throws; every caller below treats "" as a cue to use its default. A null context
     * falls back to the application context.
     */
    @NonNull
    private static String getOnlineParam(Context context, String key) {
        try {
            //noinspection ConstantConditions
            if (context == null) {
                context = BiliContext.getApplication();
                if (context == null) {
                    return "";
                }
            }
            if (onlineParamsMap == null) {
                SharedPreferences spf = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
                String pageSwitch = spf.getString("pref_name_game_online_params", null);
                if (pageSwitch != null) {
                    onlineParamsMap = JSONObject.parseObject(pageSwitch, HashMap.class);
                }
                if (onlineParamsMap == null) {
                    // Keeps the cache non-null, so the stored JSON is parsed at most once until
                    // setOnlineParams replaces the map.
                    onlineParamsMap = Collections.emptyMap();
                }
            }
            Object param = onlineParamsMap.get(key);
            return param == null ? "" : param.toString();
        } catch (Throwable th) {
            ExceptionLogger.logError("", th);
        }
        return "";
    }

    @NonNull
    public static String getShareGamePath(Context context) {
        // An empty online value falls back to the built-in detail share page.
        String path = getOnlineParam(context, "share_game_path");
        if (path.toString().length() == 0) {
            path = "https://app.game-center.example/page/detail_share.html";
        }
        return path.toString();
    }

    @NonNull
    public static String getShareTransferPath(Context context) {
        // An empty online value falls back to the built-in transfer share page.
        String path = getOnlineParam(context, "share_transfer_path");
        if (path.toString().length() == 0) {
            path = "https://app.game-center.example/page/transfer_share.html";
        }
        return path.toString();
    }

    @NonNull
    public static int getPayDelayDuration(Context context) {
        // Returns 1000 when the value is empty; otherwise the value is parsed with 1000 as the
        // fallback default.
        String duration = getOnlineParam(context, "pay_delay_duration");
        if (duration.toString().length() == 0) {
            return 1000;
        } else {
            return StringParseUtils.parseIntOrDefault(duration.toString(), 1000);
        }
    }

    @NonNull
    public static int getPayDelayCount(Context context) {
        // Returns 5 when the value is empty; otherwise the value is parsed with 5 as the fallback
        // default.
        String count = getOnlineParam(context, "pay_delay_count");
        if (count.toString().length() == 0) {
            return 5;
        } else {
            return StringParseUtils.parseIntOrDefault(count.toString(), 5);
        }
    }

    @NonNull
    public static boolean isRankSwitchOn(Context context) {
        // On only for the exact string "1"; "true", "01" or an empty value give false.
        String rank = getOnlineParam(context, "rank_switch");
        if (rank.toString().length() == 0) {
            return false;
        } else {
            return TextUtils.equals(rank.toString(), "1");
        }
    }

    @NonNull
    public static String getParentGuardUrl(Context context) {
        // An empty online value falls back to the built-in guardian page.
        String path = getOnlineParam(context, "parent_guard_url");
        if (path.toString().length() == 0) {
            path = "https://parent.game-center.example/h5/guardian/";
        }
        return path.toString();
    }

}

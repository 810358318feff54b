package tv.danmaku.bili;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import kotlin.jvm.functions.Function0;

/**
 * The settings that the app's parts read in one place: the switches and values that the config
 * server sends (BLConfig's AB switches, off until it turns them on, and its value configs, with the
 * defaults below while it has sent none) and what the app knows of its package and device. Set up
 * by the process's start.
 */
public final class AppSettings {

    private static Application app;
    /**
     * One session a process.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private AppSettings() {
    }

    /**
     * The starts hand in the device's buvid lazily, as they do to the other settings' owners;
     * none of these settings depends on it.
     */
    public static void init(Application application, Function0<String> buvid) {
        app = application;
    }

    /**
     * An AB switch: on only where the config server's AB data turns it on for this device (a key
     * that its data doesn't name is off: AbFlagCache).
     */
    private static boolean enabled(String key) {
        return Boolean.TRUE.equals(BLConfig.requireEnabledConfig().get(key, null));
    }

    @Nullable
    private static String value(String key) {
        return BLConfig.requireValueConfig().get(key, null);
    }

    private static int intValue(String key, int def) {
        String value = value(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * "16,32,64" as {16, 32, 64}; null while unset.
     */
    @Nullable
    private static int[] intArray(String key) {
        String value = value(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                result[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    // the package and the device

    public static boolean isDebug() {
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getAppId() {
        return Foundation.obtain().getAppInfo().getAppId();
    }

    public static String getChannel() {
        return Foundation.obtain().getAppInfo().getChannel();
    }

    public static String getAppVersion() {
        return Foundation.obtain().getAppInfo().getVersionName2();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public static String getScreenSize() {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * "WIFI", "MOBILE" and the like; empty when offline.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }

    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static String getSessionId() {
        return SESSION_ID;
    }

    // what the config server sends

    public static boolean isImageFallbackEnabled() {
        return enabled("image_host_fallback");
    }

    public static boolean isConnectFallbackEnabled() {
        return enabled("connect_fallback");
    }

    public static boolean isCdnDomainSourceEnabled() {
        return enabled("cdn_domain_source");
    }

    /**
     * One image request in this many is traced; 0 traces none.
     */
    public static int getSampleRate() {
        return intValue("image.sample_rate", 0);
    }

    /**
     * One apm event in this many is reported.
     */
    public static int getApmSampleRate() {
        return intValue("apm.sample_rate", 100);
    }

    /**
     * Network errors reported in each thousand.
     */
    public static int getMaxSamples() {
        return intValue("error.max_samples", 1000);
    }

    public static int getMaxAge() {
        return intValue("infoeyes.max_retries", 10);
    }

    public static int getMaxEvents() {
        return intValue("infoeyes.max_events", 20);
    }

    /**
     * Seconds the image fetcher waits to connect; 0 leaves its own default.
     */
    public static int getImageRatio() {
        return intValue("image.connect_timeout", 0);
    }

    /**
     * Seconds the image fetcher waits to read; 0 leaves its own default.
     */
    public static int getImageQuality() {
        return intValue("image.read_timeout", 0);
    }

    @Nullable
    public static int[] getLocalQualities() {
        return intArray("player.local_qualities");
    }

    @Nullable
    public static int[] getRemoteQualities() {
        return intArray("player.remote_qualities");
    }

    @Nullable
    public static CharSequence getDanmakuInputHint() {
        return value("danmaku.input_hint");
    }

    public static boolean isHomeMenuEnabled() {
        return enabled("home_menu");
    }

    public static boolean isFreeDataSupported() {
        return enabled("freedata");
    }

    @Nullable
    public static JSONObject getFreeDataBannerConfig() {
        String value = value("freedata.banner");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return JSON.parseObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean useNewLoginPresenter() {
        return enabled("login_presenter_v2");
    }

    public static boolean isLoginGuideEnabled() {
        return enabled("login_guide");
    }

    public static int getLoginGuideIntervalSeconds() {
        return intValue("login_guide.interval", 86400);
    }

    public static int getLoginGuideMaxTimes() {
        return intValue("login_guide.max_times", 3);
    }

    @Nullable
    public static String getLoginGuideImageUrl() {
        return value("login_guide.image_url");
    }

    /**
     * 0 keeps the guide until it is closed.
     */
    public static int getLoginGuideDurationSeconds() {
        return intValue("login_guide.duration", 0);
    }

    public static int getSharePromptLimit() {
        return intValue("share.prompt_limit", 3);
    }

    public static int maxVisibleStaffs(int def) {
        return intValue("video.max_visible_staffs", def);
    }

    public static boolean isMiniProgramShareEnabled() {
        return enabled("share_mini_program");
    }

    public static boolean isSkipEnabled() {
        return enabled("biliid_skip");
    }

    /**
     * Comma-separated; null while unset.
     */
    @Nullable
    public static String getSkipOptions() {
        return value("biliid.skip_options");
    }

    public static boolean isDeviceManagerEnabled() {
        return enabled("device_manager");
    }
}

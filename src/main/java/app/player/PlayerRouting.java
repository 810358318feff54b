/*
 * Gathers static entry points that reach other modules only through the global Router, plus
 * remote-config lookups for the player. DownloaderRouter, ReportRouter and CommonRouter each fill
 * a Bundle using the private key constants at the bottom and send it to a fixed action path.
 * execute is used where a result is read back, and run where none is needed. PlayerConfig reads
 * RemoteConfig, mostly through wrappers that return the default or null when the lookup throws.
 * Rollout flags compare against a bucket derived once from the device buvid and cached for the
 * process.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.router.Router;

import java.util.Locale;
import java.util.zip.Adler32;

import bolts.Task;
import tv.danmaku.ijk.media.player.IjkCpuInfo;

public class PlayerRouting {
    /**
     * Each request goes to DOWNLOADER_PATH, and KEY_ACTION selects the operation. The handler's
     * return value is cast to the expected type, so it must be that type or null.
     */
    public static class DownloaderRouter {
        /**
         * Returns whatever the downloader route produced for the danmaku action, cast to
         * ResourceSource; a null result is passed through.
         */
        public static ResourceSource resolveDanmaku(Context context, long avid, int page, long epid, String sid, String from, String dir) {
            Bundle params = new Bundle();
            params.putString(KEY_ACTION, KEY_ACTION_RESOLVE_DANMAKU);
            params.putLong(PARAMS_AVID, avid);
            params.putInt(PARAMS_PAGE, page);
            params.putLong(PARAMS_EPID, epid);
            params.putString(PARAMS_SID, sid);
            params.putString(PARAMS_FROM, from);
            params.putString(PARAMS_DIR, dir);

            return (ResourceSource) Router.getGlobal().createRoute(DOWNLOADER_PATH).setContext(context).addExtras(params).execute();
        }

        /**
         * Takes the same parameters as resolveDanmaku but sends the media action, so the route
         * must answer with a MediaResource or null.
         */
        public static MediaResource resolveMedia(Context context, long avid, int page, long epid, String sid, String from, String dir) {
            Bundle params = new Bundle();
            params.putString(KEY_ACTION, KEY_ACTION_RESOLVE_MEDIA);
            params.putLong(PARAMS_AVID, avid);
            params.putInt(PARAMS_PAGE, page);
            params.putLong(PARAMS_EPID, epid);
            params.putString(PARAMS_SID, sid);
            params.putString(PARAMS_FROM, from);
            params.putString(PARAMS_DIR, dir);

            return (MediaResource) Router.getGlobal().createRoute(DOWNLOADER_PATH).setContext(context).addExtras(params).execute();
        }

        /**
         * Caller extras are copied after KEY_ACTION, so an extras entry under that same key would
         * replace the action. Null extras send the action alone.
         */
        public static String resolveDownloadPath(Context context, Bundle extras) {
            Bundle params = new Bundle();
            params.putString(KEY_ACTION, KEY_ACTION_RESOLVE_DOWNLOAD_PATH);
            if (extras != null) {
                params.putAll(extras);
            }

            return (String) Router.getGlobal().createRoute(DOWNLOADER_PATH).setContext(context).addExtras(params).execute();
        }
    }

    public static class PlayerConfig {
        /**
         * On only when the remote value is exactly 1; the default 0 and any other value mean off.
         */
        public static boolean isVideoShotTrigger() {
            return getIntConfig(REMOTE_KEY_VIDEOSHOT_TRIGGER, 0) == 1;
        }

        /**
         * Null when the key is missing, the lookup throws or the value does not parse as a JSON
         * object.
         */
        public static JSONObject getDanmakuSocketConfig() {
            return getJsonConfig(REMOTE_KEY_DANMAKU_SOCKET);
        }

        /**
         * On by default: a missing key or a failed lookup yields 1.
         */
        public static boolean isHeartbeatTriggerEnabled() {
            return getIntConfig(REMOTE_KEY_PLAYER_HEARTBEAT_TRIGGER, 1) == 1;
        }

        /**
         * Calls RemoteConfig directly rather than through a wrapper, so an exception from the
         * lookup is not caught here.
         */
        public static boolean isGifEnabled() {
            return RemoteConfig.getInstance().getBoolean(REMOTE_KEY_ENABLE_GIF, true);
        }

        /**
         * Shared rollout rule: flow 0 is off and a multiple of 1000 turns it on for all devices.
         * Otherwise the device bucket modulo 1000 must be at most flow. Example: flow 250 with
         * bucket 123456 gives 456 > 250, so off; bucket 1200 gives 200 <= 250, so on.
         */
        public static boolean isAutoQuality1080Enabled() {
            int flow = getIntConfig(REMOTE_KEY_VIDEO_AUTO_QUALITY_1080, 0);
            return flow != 0 && (flow % BASE_BUCKET_HASH == 0 || getBucketHash() % BASE_BUCKET_HASH <= flow);
        }

        /**
         * Returns 80 whenever the 1080 auto-quality rollout covers this device, else the remote
         * value with default 64.
         */
        public static int getAutoSwitchRangeQn() {
            return isAutoQuality1080Enabled() ? 80
                        : RemoteConfig.getInstance().getInt(REMOTE_KEY_ENABLE_PLAYER_AUTOSWITCH_RANGE_QN, 64);
        }

        /**
         * The quality number defaults to 16, and as in getDefaultQnMetered the lookup is not
         * wrapped, so an exception propagates.
         */
        public static int getForceLoginQn() {
            return RemoteConfig.getInstance().getInt(REMOTE_KEY_ENABLE_PLAYER_FORCE_LOGIN_QN, 16);
        }

        public static int getDefaultQnMetered() {
            return RemoteConfig.getInstance().getInt(REMOTE_KEY_PLAYER_DEFAULT_QN_METERED, 16);
        }

        public static boolean isForceLoginToastEnabled() {
            return RemoteConfig.getInstance().getBoolean(REMOTE_KEY_ENABLE_PLAYER_FORCE_LOGIN_TOAST, true);
        }

        /**
         * Both share flags need the remote value to be exactly 1.
         */
        public static boolean isWxShareUgcEnabled() {
            return getIntConfig(REMOTE_KEY_WXSHARE_UGC, 0) == 1;
        }

        public static boolean isWxSharePgcEnabled() {
            return getIntConfig(REMOTE_KEY_WXSHARE_PGC, 0) == 1;
        }

        public static boolean isNeverEnabled() {
            return false;
        }

        /**
         * Any non-zero value enables it, unlike the flags that require exactly 1.
         */
        public static boolean isKitkatDashEnabled() {
            return getIntConfig(REMOTE_KEY_KITKAT_DASH, 0) != 0;
        }

        /**
         * Uses the same rollout rule as isAutoQuality1080Enabled, with its own key.
         */
        public static boolean isDashH265Enabled() {
            int flow = getIntConfig(REMOTE_KEY_DASH_H265, 0);
            return flow != 0 && (flow % BASE_BUCKET_HASH == 0 || getBucketHash() % BASE_BUCKET_HASH <= flow);
        }

        public static boolean isVariableBufferV2Enabled() {
            int flow = getIntConfig(REMOTE_KEY_VARIABLE_BUFFER_V2, 0);
            return flow != 0 && (flow % BASE_BUCKET_HASH == 0 || getBucketHash() % BASE_BUCKET_HASH <= flow);
        }

        /**
         * Three checks are OR-ed. The device model contains a fixed model string; the CPU name
         * from IjkCpuInfo is a substring of the remote blacklist; or the blacklist contains the
         * token android6.0 while SDK_INT is 22 or lower. The model check applies even when the
         * blacklist is empty or missing.
         */
        private static boolean isCodecBlacklisted() {
            String blacklist = getStringConfig(REMOTE_KEY_VARIABLE_CODEC_BLACK_LIST);
            String name = IjkCpuInfo.getCpuName();
            boolean isInBlackList = false;

            // only for huawei p7 special case
            isInBlackList |= Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ROOT).contains("huawei p7");
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(blacklist)) {
                // Case-insensitive substring match, so a short CPU name can match inside a longer
                // blacklist entry.
                isInBlackList |= blacklist.toLowerCase().contains(name.toLowerCase());
            }
            if (!TextUtils.isEmpty(blacklist)) {
                // LOLLIPOP_MR1 is API level 22, so this covers devices at or below that level.
                isInBlackList |= blacklist.toLowerCase().contains("android6.0") && Build.VERSION.SDK_INT <= LOLLIPOP_MR1;
            }
            return isInBlackList;
        }

        /**
         * The blacklist is checked before the bucket, so a blacklisted device stays off even when
         * flow is a multiple of 1000.
         */
        public static boolean isVariableCodecEnabled() {
            int flow = getIntConfig(REMOTE_KEY_VARIABLE_CODEC, 0);
            return flow != 0 && !isCodecBlacklisted() && (flow % BASE_BUCKET_HASH == 0 || getBucketHash() % BASE_BUCKET_HASH <= flow);
        }

        /**
         * Defaults to 800 when the key is missing or the lookup fails.
         */
        public static int getTrembleLoadThreshold() {
            return getIntConfig(REMOTE_KEY_PLAYER_TREMBLE_LOAD_THRESHOLD, 800);
        }

        /**
         * On by default; only a remote value other than 1 turns it off.
         */
        public static boolean isScreencastSwitchOn() {
            return getIntConfig(REMOTE_KEY_SCREENCAST_SWITCH, 1) == 1;
        }

        /**
         * Unlike getStringConfig, this and getTvAdUrl fall back to the caller's default rather
         * than null when the lookup throws.
         */
        public static String getThrowApkUrl(String defaultValue) {
            try {
                return RemoteConfig.getInstance().getString(REMOTE_KEY_THROW_APK, defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static String getTvAdUrl(String defaultValue) {
            try {
                return RemoteConfig.getInstance().getString(REMOTE_KEY_TV_ADURL, defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static boolean isStartAutoSwitchCoverEnabled() {
            // The default flow of 1000 is a multiple of 1000, so without a remote value every
            // device is enabled.
            int flow = getIntConfig(REMOTE_KEY_VPLAYER_START_AUTOSWITCH_COVER, 1000);
            return flow != 0 && (flow % BASE_BUCKET_HASH == 0 || getBucketHash() % BASE_BUCKET_HASH <= flow);
        }

        /**
         * -1 is returned both as the default and when the lookup throws.
         */
        public static int getShareIconPlayTime() {
            try {
                return RemoteConfig.getInstance().getInt(REMOTE_KEY_VIDEO_SHARE_ICON_PLAY_TIME, -1);
            } catch (Exception e) {
                return -1;
            }
        }

        /**
         * Values outside 0..100, including the -1 default, become 60. Example: a remote 150
         * returns 60, and a remote 40 returns 40.
         */
        public static int getShareIconPlayPercent() {
            try {
                int percent = RemoteConfig.getInstance().getInt(REMOTE_KEY_VIDEO_SHARE_ICON_PLAY_PERCENT, -1);
                if (percent < MIN_PERCENT || percent > MAX_PERCENT) {
                    return DEFAULT_SHARE_PERCENT;
                }
                return percent;
            } catch (Exception e) {
                return DEFAULT_SHARE_PERCENT;
            }
        }

        /**
         * Non-bangumi content always gets true. For bangumi only a remote value of 1 enables it,
         * so the default 2 leaves it off.
         */
        public static boolean isDanmakuMaskEnabled(boolean bangumi) {
            int value = bangumi ? getIntConfig(REMOTE_KEY_DMMASK_PGC, 2) : 1;
            return value == 1;
        }

        public static String getPgcSubtitlePrime() {
            return getStringConfig(REMOTE_KEY_PGC_SUBTITLE_PRIME);
        }

        /**
         * Null when the key is missing or the lookup throws.
         */
        @Nullable
        public static String getDanmakuCopywriter() {
            return getStringConfig("danmaku_copywriter");
        }

        /**
         * getShowTime and getShowPosTime both default to 10 through getIntConfig.
         */
        public static int getShowTime() {
            return getIntConfig("vplayer_show_time", 10);
        }

        /**
         * Falls back to begin whenever getStringConfig yields null, so callers never receive null.
         */
        @NonNull
        public static String getShowPosition() {
            String position = getStringConfig("vplayer_show_position");
            return position == null ? "begin" : position;
        }

        public static int getShowPosTime() {
            return getIntConfig("vplayer_show_postime", 10);
        }

        /**
         * The remote value is in seconds, and values outside 2..10 become 5 before the conversion.
         * Example: 12 gives 5000, and 7 gives 7000.
         */
        public static int getRecordingTimeMs() {
            int time = getIntConfig("video-recording-time", 5);
            if (time < 2 || time > 10) {
                time = 5;
            }
            return time * 1000;
        }

        /**
         * Package-private wrapper that turns any exception from RemoteConfig into the given
         * default.
         */
        static int getIntConfig(String key, int defaultValue) {
            try {
                return RemoteConfig.getInstance().getInt(key, defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        /**
         * A null string returns null. A fastjson parse failure or any other exception is caught
         * and also returns null.
         */
        @Nullable
        static JSONObject getJsonConfig(String key) {
            try {
                String value = RemoteConfig.getInstance().getString(key);
                JSONObject object = null;
                if (value != null) {
                    object = JSON.parseObject(value);
                }
                return object;
            } catch (Exception e) {
                return null;
            }
        }

        @Nullable
        static String getStringConfig(String key) {
            try {
                return RemoteConfig.getInstance().getString(key);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * -1 marks a bucket not yet computed. It stays -1 while the buvid is empty, so the hash is
         * retried on each call until a buvid exists.
         */
        private static int cachedBucket = -1;
        /**
         * Takes the Adler32 checksum of the buvid bytes in the platform default charset, casts it
         * to int, takes the absolute value and caches it. Without a buvid it returns
         * BASE_BUCKET_HASH - 1 = 999, which passes the rollout test only when flow is at least
         * 999.
         */
        private static int getBucketHash() {
            if (cachedBucket == -1) {
                String buvid = getBucketSeed();
                if (!TextUtils.isEmpty(buvid)) {
                    Adler32 adler = new Adler32();
                    adler.update(buvid.getBytes());
                    cachedBucket = Math.abs((int)(adler.getValue()));
                }
            }
            return cachedBucket == -1 ? BASE_BUCKET_HASH - 1 : cachedBucket;
        }

        private static String getBucketSeed() {
            return EnvironmentPrefs2.getInstance().getBuvid();
        }
    }

    /**
     * Every report goes to REPORT_PATH, and KEY_TYPE chooses the reporter. The four danmaku
     * reports share one type and differ only by the method key.
     */
    public static class ReportRouter {
        public static void reportDanmakuLoad(int code, String url) {
            Bundle params = new Bundle();
            params.putString(KEY_TYPE, REPORT_TYPE_MISAKA);
            params.putString(MISAKA_PARAMS_URL, url);
            params.putString(MISAKA_PARAMS_METHOD, REPORT_METHOD_DANMAKU_LOAD);
            params.putInt(MISAKA_PARAMS_HTTP_CODE, code);

            Router.getGlobal().createRoute(REPORT_PATH).addExtras(params).run();
        }

        /**
         * The code is sent under the error-type key, not the HTTP-code key that reportDanmakuLoad
         * uses.
         */
        public static void reportDanmakuParse(int code, String msg, String url) {
            Bundle params = new Bundle();
            params.putString(KEY_TYPE, REPORT_TYPE_MISAKA);
            params.putString(MISAKA_PARAMS_METHOD, REPORT_METHOD_DANMAKU_PARSE);
            params.putString(MISAKA_PARAMS_URL, url);
            params.putInt(MISAKA_PARAMS_ERR_TYPE, code);
            params.putString(MISAKA_PARAMS_ERR_MSG, msg);

            Router.getGlobal().createRoute(REPORT_PATH).addExtras(params).run();
        }

        public static void reportServerError(int code, String md5) {
            Bundle params = new Bundle();
            params.putString(KEY_TYPE, REPORT_TYPE_MISAKA);
            params.putString(MISAKA_PARAMS_METHOD, REPORT_METHOD_DANMAKU_SERVER_ERROR);
            params.putInt(MISAKA_PARAMS_HTTP_CODE, code);
            params.putString(MISAKA_PARAMS_MD5, md5);

            Router.getGlobal().createRoute(REPORT_PATH).addExtras(params).run();
        }

        /**
         * The host is sent under the URL key alongside the md5.
         */
        public static void reportLoadError(int code, String host, String md5) {
            Bundle params = new Bundle();
            params.putString(KEY_TYPE, REPORT_TYPE_MISAKA);
            params.putString(MISAKA_PARAMS_METHOD, REPORT_METHOD_DANMAKU_LOAD_ERROR);
            params.putInt(MISAKA_PARAMS_ERR_TYPE, code);
            params.putString(MISAKA_PARAMS_URL, host);
            params.putString(MISAKA_PARAMS_MD5, md5);

            Router.getGlobal().createRoute(REPORT_PATH).addExtras(params).run();
        }

        /**
         * The only report here that passes a Context to the route.
         */
        public static void reportFeedback(Context context, long avid, long cid, long sid, boolean bangumi, boolean land,
                                          String pickedQuality, String spmId, String fromSpmId) {
            Bundle params = new Bundle();
            params.putString(KEY_TYPE, REPORT_TYPE_FEEDBACK);
            params.putLong(FEEDBACK_PARAMS_AVID, avid);
            params.putLong(FEEDBACK_PARAMS_CID, cid);
            params.putLong(FEEDBACK_PARAMS_SID, sid);
            params.putBoolean(FEEDBACK_PARAMS_BANGUMI, bangumi);
            params.putBoolean(FEEDBACK_PARAMS_LAND, land);
            params.putString(FEEDBACK_PARAMS_QUALITY, pickedQuality);
            params.putString(FEEDBACK_PARAMS_SPM, spmId);
            params.putString(FEEDBACK_PARAMS_FROM_SPM, fromSpmId);

            Router.getGlobal().createRoute(REPORT_PATH).setContext(context).addExtras(params).run();
        }

        /**
         * Unboxes the route's result as an int, or returns 0 when the route returns null.
         */
        public static int setUserSceneTag(Context context, int tag) {
            Bundle params = new Bundle();
            params.putString(KEY_TYPE, REPORT_TYPE_BUGLY);
            params.putString(BUGLY_PARAMS_ACTION, BUGLY_ACTION_SET_SCENE_TAG);
            params.putInt(BUGLY_PARAMS_TAG, tag);

            Object result = Router.getGlobal().createRoute(REPORT_PATH).addExtras(params).setContext(context).execute();
            return result == null ? 0 : (int) result;
        }

        /**
         * Throwable is Serializable, so it goes into the Bundle directly; the route's return value
         * is ignored.
         */
        public static void reportCaughtException(Throwable t) {
            Bundle params = new Bundle();
            params.putString(KEY_TYPE, REPORT_TYPE_BUGLY);
            params.putString(BUGLY_PARAMS_ACTION, BUGLY_ACTION_POST_EXCEPTION);
            params.putSerializable(BUGLY_PARAMS_T, t);

            Router.getGlobal().createRoute(REPORT_PATH).addExtras(params).execute();
        }
    }

    public static class CommonRouter {
        /**
         * A null route result maps to 0L; any other result must be a Long.
         */
        public static long getServerClockNow() {
            Bundle params = new Bundle();
            params.putString(COMMON_PARAMS_KEY_WHAT, COMMON_PARAMS_ACTION_SERVER_CLOCK_NOW);

            Object result = Router.getGlobal().createRoute(ROUTER_COMMON_PATH).addExtras(params).execute();
            return result == null ? 0L : (long) result;
        }

        /**
         * A null route result is replaced by a task that produces 0, so callers always get a task
         * to continue from.
         */
        public static Task<Long> fetchServerClock() {
            Bundle params = new Bundle();
            params.putString(COMMON_PARAMS_KEY_WHAT, COMMON_PARAMS_ACTION_SERVER_CLOCK_FETCH);

            Task<Long> result = (Task<Long>) Router.getGlobal().createRoute(ROUTER_COMMON_PATH).addExtras(params).execute();
            return result == null ? Task.call(() -> 0L) : result;
        }

        /**
         * Returns the route's value as a String, null included.
         */
        public static String getActivityStack() {
            Bundle params = new Bundle();
            params.putString(COMMON_PARAMS_KEY_WHAT, COMMON_PARAMS_ACTIVITY_STACK);

            Object result = Router.getGlobal().createRoute(ROUTER_COMMON_PATH).addExtras(params).execute();
            return (String) result;
        }

        /**
         * The route is run for its effect only, and no result is read.
         */
        public static void fetchDisplayParams(Context context) {
            Bundle params = new Bundle();
            params.putString(COMMON_PARAMS_KEY_WHAT, COMMON_PARAMS_ACTION_DISPLAY_FETCH);

            Router.getGlobal().createRoute(ROUTER_COMMON_PATH).addExtras(params).setContext(context).run();
        }

        /**
         * The invoke target is added only for a non-empty action. The route must return an Intent,
         * which is then started from the given context.
         */
        public static void startFreeDataService(Context context, String action) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(action)) {
                bundle.putString(FREEDATA_BUNDLE_KEY_INVOKE_TARGET, action);
            }

            Intent intent = (Intent) Router.getGlobal().createRoute(ROUTER_FREE_DATA_PATH).setContext(context).addExtras(bundle).execute();
            context.startActivity(intent);
        }

        /**
         * Uses the withContext/open chain instead of createRoute, passing the app id and sub id as
         * extras.
         */
        public static void openVipBuy(Context context, String appid, String appsubId) {
            Router.getGlobal().withContext(context)
                    .withExtra("key.appid", appid)
                    .withExtra("key.appsubId", appsubId)
                    .open("activity://main/vip-buy");
        }

        public static void openVipMain(Context context, int code) {
            Router.getGlobal().withContext(context)
                    .withRequestCode(code)
                    .open("activity://main/vip-main/");
        }

        /**
         * Both branches open the same login URI with the request code; extras are attached only
         * when params is non-null.
         */
        public static void openLogin(Context context, int code, Bundle params) {
            if (params == null) {
                Router.getGlobal().withContext(context)
                        .withRequestCode(code)
                        .open("activity://main/login/");
            } else {
                Router.getGlobal().withContext(context)
                        .withExtras(params)
                        .withRequestCode(code)
                        .open("activity://main/login/");
            }
        }

        public static void openFaq(Context context) {
            Router.getGlobal().withContext(context).withExtra("uri", "https://help.example/h5/faq/?id=86bbad1bbce445538e7eeb0b7890986d").open("action://main/uri-resolver/");
        }
    }

    /**
     * Action path and keys for downloader requests; KEY_ACTION holds one of the three action
     * values below.
     */
    private static final String DOWNLOADER_PATH = "action://main/player/downloader";
    private static final String KEY_ACTION = "downloader_key_action";
    private static final String KEY_ACTION_RESOLVE_MEDIA = "resolve_media";
    private static final String KEY_ACTION_RESOLVE_DANMAKU = "resolve_danmaku";
    private static final String KEY_ACTION_RESOLVE_DOWNLOAD_PATH = "resolve_download_path";
    private static final String PARAMS_AVID = "downloader_params_avid";
    private static final String PARAMS_PAGE = "downloader_params_page";
    private static final String PARAMS_EPID = "downloader_params_epid";
    private static final String PARAMS_SID = "downloader_params_sid";
    private static final String PARAMS_FROM = "downloader_params_from";
    private static final String PARAMS_DIR = "downloader_params_dir";

    /**
     * Remote-config keys read by PlayerConfig; each must match the name used in the remote
     * configuration.
     */
    private static final String REMOTE_KEY_VIDEOSHOT_TRIGGER = "app_videoshottrigger";
    private static final String REMOTE_KEY_DANMAKU_SOCKET = "danmaku_socket";
    private static final String REMOTE_KEY_PLAYER_HEARTBEAT_TRIGGER = "app_player_heartbeat_trigger";
    private static final String REMOTE_KEY_ENABLE_GIF = "enable_gif";
    private static final String REMOTE_KEY_VIDEO_AUTO_QUALITY_1080 = "video_auto_quality_1080";
    private static final String REMOTE_KEY_ENABLE_PLAYER_AUTOSWITCH_RANGE_QN = "enable_player_autoswitch_range_qn";
    private static final String REMOTE_KEY_ENABLE_PLAYER_FORCE_LOGIN_QN = "enable_player_force_login_qn";
    private static final String REMOTE_KEY_PLAYER_DEFAULT_QN_METERED = "player_default_qn_metered";
    private static final String REMOTE_KEY_ENABLE_PLAYER_FORCE_LOGIN_TOAST = "enable_player_force_login_toast";
    private static final String REMOTE_KEY_WXSHARE_UGC = "wxshare_ugc";
    private static final String REMOTE_KEY_WXSHARE_PGC = "wxshare_pgc";
    private static final String REMOTE_KEY_KITKAT_DASH = "android-kitkat-dash";
    private static final String REMOTE_KEY_DASH_H265 = "dash-h265";
    private static final String REMOTE_KEY_VARIABLE_BUFFER_V2 = "android-variable-buffer-v2";
    private static final String REMOTE_KEY_VARIABLE_CODEC = "android-variable-codec";
    private static final String REMOTE_KEY_VARIABLE_CODEC_BLACK_LIST = "android-variable-codec-black-list";
    private static final String REMOTE_KEY_PLAYER_TREMBLE_LOAD_THRESHOLD = "player_tremble_load_threshold";
    private static final String REMOTE_KEY_SCREENCAST_SWITCH = "screencast_switch";
    private static final String REMOTE_KEY_THROW_APK = "throw-apk";
    private static final String REMOTE_KEY_TV_ADURL = "tv_adurl";
    private static final String REMOTE_KEY_VPLAYER_START_AUTOSWITCH_COVER = "vplayer_start_autoswitch_cover";
    private static final String REMOTE_KEY_VIDEO_SHARE_ICON_PLAY_TIME = "video_share_icon_play_time";
    private static final String REMOTE_KEY_VIDEO_SHARE_ICON_PLAY_PERCENT = "video_share_icon_play_percent";
    private static final String REMOTE_KEY_DMMASK_PGC = "dmmask_switch_pgc";
    private static final String REMOTE_KEY_PGC_SUBTITLE_PRIME = "pgc_subtitle_prime";

    /**
     * DEFAULT_SHARE_PERCENT replaces share percents outside MIN_PERCENT..MAX_PERCENT, and
     * BASE_BUCKET_HASH is the modulus for rollout buckets. LOLLIPOP_MR1 holds API level 22.
     */
    private static final int DEFAULT_SHARE_PERCENT = 60;
    private static final int MIN_PERCENT = 0;
    private static final int MAX_PERCENT = 100;
    private static final int BASE_BUCKET_HASH = 1000;
    private static final int LOLLIPOP_MR1 = 22;

    /**
     * KEY_TYPE selects the reporter at REPORT_PATH, and the keys that follow carry that reporter's
     * parameters.
     */
    private static final String KEY_TYPE = "report_key_type";
    private static final String REPORT_TYPE_MISAKA = "report_type_misaka";
    private static final String REPORT_TYPE_FEEDBACK = "report_type_feedback";
    private static final String REPORT_TYPE_BUGLY = "report_type_bugly";

    private static final String REPORT_METHOD_DANMAKU_LOAD = "report_misaka_method_danmaku_load";
    private static final String REPORT_METHOD_DANMAKU_PARSE = "report_misaka_method_danmaku_parse";
    private static final String MISAKA_PARAMS_URL = "report_misaka_params_url";
    private static final String MISAKA_PARAMS_METHOD = "report_misaka_params_method";
    private static final String MISAKA_PARAMS_HTTP_CODE = "report_misaka_params_http_code";
    private static final String MISAKA_PARAMS_ERR_TYPE = "report_misaka_params_err_type";
    private static final String MISAKA_PARAMS_ERR_MSG = "report_misaka_params_err_msg";
    private static final String REPORT_METHOD_DANMAKU_SERVER_ERROR = "report_misaka_method_danmaku_server_error";
    private static final String REPORT_METHOD_DANMAKU_LOAD_ERROR = "report_misaka_method_danmaku_load_error";
    private static final String MISAKA_PARAMS_MD5 = "report_misaka_params_md5";

    private static final String REPORT_PATH = "action://main/player/report";
    private static final String FEEDBACK_PARAMS_AVID = "feedback_params_avid";
    private static final String FEEDBACK_PARAMS_CID = "feedback_params_cid";
    private static final String FEEDBACK_PARAMS_SID = "feedback_params_sid";
    private static final String FEEDBACK_PARAMS_BANGUMI = "feedback_params_bangumi";
    private static final String FEEDBACK_PARAMS_LAND = "feedback_params_landscape";
    private static final String FEEDBACK_PARAMS_QUALITY = "feedback_params_quality";
    private static final String FEEDBACK_PARAMS_SPM = "feedback_params_spmid";
    private static final String FEEDBACK_PARAMS_FROM_SPM = "feedback_params_from_spmid";

    /**
     * Keys for the crash-report requests sent by setUserSceneTag and reportCaughtException.
     */
    private static final String BUGLY_PARAMS_ACTION = "crash_report_key_action";
    private static final String BUGLY_ACTION_POST_EXCEPTION = "postCaughtException";
    private static final String BUGLY_ACTION_SET_SCENE_TAG = "setUserSceneTag";
    private static final String BUGLY_PARAMS_TAG = "crash_report_params_tag";
    private static final String BUGLY_PARAMS_T = "crash_report_params_throwable";

    /**
     * Common-params requests name their operation under COMMON_PARAMS_KEY_WHAT.
     */
    private static final String ROUTER_COMMON_PATH = "action://main/common-params/";
    private static final String COMMON_PARAMS_KEY_WHAT = "common_params_key_what";
    private static final String COMMON_PARAMS_ACTION_SERVER_CLOCK_NOW = "common_params_server_clock_now";
    private static final String COMMON_PARAMS_ACTION_SERVER_CLOCK_FETCH = "common_params_server_clock_fetch";
    private static final String COMMON_PARAMS_ACTION_DISPLAY_FETCH = "common_params_display_fetch";
    private static final String COMMON_PARAMS_ACTIVITY_STACK = "common_params_activity_stack";

    private static final String ROUTER_FREE_DATA_PATH = "action://main/free-data-service";
    private static final String FREEDATA_BUNDLE_KEY_INVOKE_TARGET = "freedata.bundle.key.invoke.target";
}

/*
 * Static helpers that turn live-room actions into router calls or hybrid web page URLs. Most
 * methods build a request on the global Router with a context, extras and sometimes a request
 * code, then either open it or fetch its result with get. The live-room intent builders pack every
 * playback parameter into a Bundle that createRouteIntent hands to the live-room action. URL
 * builders start from fixed page addresses and append parameters with Uri.Builder, which encodes
 * the values, while parseRoomId pulls a numeric room id back out of a room link.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class LiveRoomRoutes {

    /**
     * The four fixed parameters come first, then one parameter per map entry in the map's
     * iteration order; a null or empty map adds nothing, and a key already present is appended
     * again rather than replaced.
     */
    public static String buildGuardUrl(int level, int month, int shipSource, int guardGiftTipStatus, Map<String, String> params) {
        Uri.Builder builder = Uri.parse("https://live.bilibili.com/p/html/live-app-guard/index.html?hybrid_half_ui=1,3,100p,80p,ffffff,1,30,100;3,3,100p,80p,ffffff,1,30,100;&is_live_half_webview=1")
                .buildUpon()
                .appendQueryParameter("level", String.valueOf(level))
                .appendQueryParameter("month", String.valueOf(month))
                .appendQueryParameter("shipSource", String.valueOf(shipSource))
                .appendQueryParameter("guardGiftTipStatus", String.valueOf(guardGiftTipStatus));
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }
        return builder.build().toString();
    }

    /**
     * Appends channel, amount and unit to the fixed pay page; the amount is written as its plain
     * decimal value, so 500 becomes money=500.
     */
    public static String buildPayUrl(int channel, long money, String unit) {
        return Uri.parse("https://live.bilibili.com/p/html/live-app-pay/index.html?is_live_half_webview=1&hybrid_biz=pay&mode=half&hybrid_half_ui=1,3,100p,284,0,1,30,100;2,2,375,100p,2d2d2d,1,30,100;3,3,100p,284,2d2d2d,1,30,100;&hybrid_rotate_d=1")
                .buildUpon()
                .appendQueryParameter("channel", String.valueOf(channel))
                .appendQueryParameter("money", String.valueOf(money))
                .appendQueryParameter("unit", unit)
                .toString();
    }

    public static void openLiveHome(Context context) {
        Router.getGlobal().withContext(context).open("activity://live/all");
    }

    /**
     * Shortcut for a room opened by id only: no play URL, broadcastType and network status -1,
     * quality 0 and every other extra null or false.
     */
    public static Intent createLiveRoomIntent(Context context, long roomId, int jumpFrom) {
        return createLiveRoomIntentFull(context, roomId, null, jumpFrom,  -1, 0,
                null, null, 0, null, 0, null, null, null, -1, false, null);
    }


    /**
     * Same defaults as createLiveRoomIntent, but with a known play URL and broadcast type.
     */
    public static Intent createLiveRoomIntentWithUrl(Context context, long roomId, String url, int jumpFrom, int broadcastType) {
        return createLiveRoomIntentFull(context, roomId, url, jumpFrom, broadcastType, 0,
                null, null, 0, null, 0, null, null, null, -1, false, null);
    }

    public static Intent createLiveRoomIntentFull(Context context, long roomId, String url, int jumpFrom,
                                                 int broadcastType, int lotteryListType,
                                                 String behaviorId, String dataSourceId, int quality,
                                                 List<String> qualities, int currentQn,
                                                 @Nullable ArrayList<LivePlayerInfo.QualityDescription> qualityDescriptions,
                                                 String clickId, String url265, int netWorkstate, boolean isShowFloatLive, String sessionId) {
        // Every extra is written even when null or zero; url is stored under the H.264 key and
        // url265 under the H.265 key.
        Bundle bundle = new Bundle();
        bundle.putLong("extra_room_id", roomId);
        bundle.putInt("extra_jump_from", jumpFrom);
        bundle.putString("playurl_h264", url);
        bundle.putString("bundle_extra_key_live_dat_behavior_id", behaviorId);
        bundle.putString("bundle_extra_key_live_data_source_id", dataSourceId);
        bundle.putInt("current_quality", quality);
        // qualities is cast to ArrayList for putStringArrayList, so callers must pass an ArrayList
        // or null; any other List type throws ClassCastException.
        bundle.putStringArrayList("accept_quality", (ArrayList<String>) qualities);
        bundle.putInt("live_lottery_type", lotteryListType);
        bundle.putInt("broadcast_type", broadcastType);
        bundle.putBoolean("bundle_extra_show_float_live", isShowFloatLive);
        bundle.putString("bundle_extra_click_id", clickId);
        bundle.putString("playurl_h265", url265);
        bundle.putInt("network_status", netWorkstate);
        bundle.putString("session_id", sessionId);
        bundle.putInt("current_qn", currentQn);
        // The descriptions travel as a fastjson string rather than as parcelables, so the receiver
        // has to parse them back.
        bundle.putString("quality_description", JSON.toJSONString(qualityDescriptions));
        return createRouteIntent(context, bundle);
    }

    public static Intent createRouteIntent(Context context, Bundle bundle) {
        // The live-room route must return an Intent from get; starting it is left to the caller.
        return (Intent) Router.getGlobal().withContext(context).withExtras(bundle).get("action://live/live-room/");
    }

    public static void openBindPhone(final Context context) {
        Router.getGlobal().withContext(context).open("action://main/bind-phone");
    }

    public static void openAnswer(final Context context, final int requestCode) {
        Router.getGlobal().withContext(context).withRequestCode(requestCode).open("activity://main/go-to-answer");
    }

    public static void openDownloadList(final Context context, final int ep, final long avid) {
        Router.getGlobal().withContext(context).withExtra("extra_position", ep).withExtra("extra_avid", avid).open("activity://main/download-list");
    }

    public static void openAuthorSpace(final Context context, final long mid, String name) {
        Router.getGlobal().withContext(context).withExtra("mid", mid).withExtra("name", name).open("activity://main/authorspace/");
    }

    public static void openLogin(final Context context, final int mCode) {
        Router.getGlobal().withContext(context).withRequestCode(mCode).open("activity://main/login/");
    }

    public static void openLoginForResult(final Fragment fragment, final int requestCode) {
        Router.getGlobal().withFragment(fragment).withContext(fragment.getContext()).withRequestCode(requestCode).open("activity://main/login/");
    }

    /**
     * Unlike openUri, this passes the uri in a Bundle together with the bili_only flag as 1 or 0;
     * openUriInApp always sends 0.
     */
    public static void openUriResolver(@NonNull Context context, @NonNull String url, boolean forbidden) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", url);
        bundle.putInt("bili_only", forbidden ? 1 : 0);
        Router.getGlobal().withContext(context).withExtras(bundle).open("action://main/uri-resolver/");
    }

    public static void openAppLink(@NotNull Context context, @NotNull String link) {
        // The route is run with get instead of open, and its return value is dropped.
        Router.getGlobal().withContext(context).
                withExtra("live_app_native_link", link).get("action://live/open-app-link");
    }

    public static void openVideo(@NotNull Context context, long avid) {
        // Formats the id into the video deep-link pattern and hands it to the same uri resolver
        // route as openUri.
        openUri(context, String.format("bilibili://video/%d", avid));
    }

    public static void openUri(@NotNull Context context, String uri) {
        Router.getGlobal().withContext(context)
                .withExtra("uri", uri)
                .open("action://main/uri-resolver/");
    }

    public static void openUriInApp(@NonNull Context context, @NonNull String url) {
        openUriResolver(context, url, false);
    }

    public static void openAreaVideoList(final Context context, long parentId, String parentName, long classId) {
        Router.getGlobal().withContext(context)
                .withExtra("parent_area_id", parentId)
                .withExtra("parent_area_name", parentName)
                .withExtra("area_id", classId)
                .open("activity://live/live-area-video-list");
    }

    /**
     * Returns -1 for null input, for text that is not a room link, and when the digits do not fit
     * in a long, since the parse exception is caught and logged.
     */
    public static long parseRoomId(String roomId) {
        long result = -1;
        if (roomId == null) {
            return result;
        }
        // Accepts http or https on the live host, a numeric path and optionally a query or a
        // fragment, anchored at both ends; a room link with path 12345 and query ?from=a gives
        // 12345, while a path with letters or an extra segment does not match.
        Pattern r = Pattern.compile("^https?://live\\.bilibili\\.com/(\\d+)((\\?.*)?|(#.*)?)?$");
        Matcher m = r.matcher(roomId);
        if (m.find()) {
            try {
                result = Long.parseLong(m.group(1));
            } catch (Exception e) {
                BLog.e(e.getMessage());
            }
        }
        return result;
    }

    public static void openBuyVip(Context context, Fragment fragment, int requestCode, boolean showTab) {
        // A null context returns without opening anything, even when a fragment is given.
        if (context == null) {
            return;
        }
        if (fragment == null) {
            // Without a fragment the native buy-VIP action is used; showTab adds VIP_TYPE 2,
            // otherwise VIP_TYPE is left out entirely.
            Router.RouteBuilder builder = Router.getGlobal().withContext(context).withExtra("REQUEST_CODE", requestCode);
            if (showTab) {
                builder.withExtra("VIP_TYPE", 2);
            }
            builder.get("action://live/user-center/buy_vip");
        } else {
            // With a fragment the web page is opened instead, and the same request code is handed
            // to LiveHybridUriDispatcher.
            String url = buildVipUrl("https://live.bilibili.com/p/html/live-app-vip/index.html?is_live_webview=1", showTab);
            new LiveHybridUriDispatcher(url, requestCode).open(fragment);
        }
    }

    /**
     * Appends active_tab=1 when showTab is true and active_tab=0 otherwise, keeping any query the
     * input already has.
     */
    public static String buildVipUrl(String url, boolean showTab) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        return showTab
                ? builder.appendQueryParameter("active_tab", "1").toString()
                : builder.appendQueryParameter("active_tab", "0").toString();
    }

    public static void openRightCard(Context context, long roomId, int level, int month, String shipSource, String guardGiftTipStatus, String activityId, String statue) {
        // The parameters are handed to H5JumpUrl in its own order, with shipSource before month,
        // and the page opens with request code 0.
        String url = new H5JumpUrl("https://live.bilibili.com/p/html/live-app-rightcard/index.html?hybrid_need_theme=1&is_live_webview=1",
                roomId, level, shipSource, guardGiftTipStatus, month, activityId, statue).toString();
        new LiveHybridUriDispatcher(url, 0).open(context);
    }

}

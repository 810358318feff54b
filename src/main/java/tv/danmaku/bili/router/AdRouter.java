package tv.danmaku.bili.router;

import android.graphics.Rect;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Router;

/**
 * The splash's ad reports, sent to the ad module's routes as the feed's are
 * (com.bilibili.pegasus.router.AdRouter): a splash carries no card type and no button.
 */
public final class AdRouter {

    private AdRouter() {
    }

    public static void expose(boolean isAdLoc, boolean isAd, String adCb, long srcId, long idx, String ip,
                              long serverType, long resourceId, long id, String requestId, long creativeId,
                              boolean buttonShow, long cardIndex) {
        com.bilibili.pegasus.router.AdRouter.reportExpose(isAdLoc, isAd, adCb, srcId, idx, ip, serverType,
                resourceId, id, requestId, creativeId, buttonShow, cardIndex, null);
    }

    public static void exposeMma(boolean isAdLoc, String showUrl, long srcId, String ip, String requestId,
                                 long creativeId, JSONObject extra) {
        com.bilibili.pegasus.router.AdRouter.reportMmaExpose(isAdLoc, showUrl, srcId, ip, requestId, creativeId, extra);
    }

    public static void click(boolean isAdLoc, boolean isAd, String adCb, long srcId, long idx, String ip,
                             long serverType, long resourceId, long id, long cardIndex) {
        com.bilibili.pegasus.router.AdRouter.reportClick(isAdLoc, isAd, adCb, srcId, idx, ip, serverType,
                resourceId, id, false, cardIndex, null);
    }

    /** The click's third-party report; the splash's target goes with it. */
    public static void clickMma(boolean isAdLoc, String clickUrl, String jumpUrl, long srcId, String ip,
                                String requestId, JSONObject extra) {
        if (isAdLoc) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_ad_loc", true);
            bundle.putString("click_url", clickUrl);
            bundle.putString("jump_url", jumpUrl);
            bundle.putLong("src_id", srcId);
            bundle.putString("ip", ip);
            bundle.putString("request_id", requestId);
            bundle.putString("extra", JSON.toJSONString(extra));
            Router.getGlobal().withExtras(bundle).open("action://ad/click-mma");
        }
    }

    /** A splash skipped at {@code progress} seconds. */
    public static void splashSkip(boolean isAdLoc, boolean isAd, String adCb, long srcId, long idx, String ip,
                                  long serverType, long resourceId, long id, long cardIndex, float progress) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_ad_loc", isAdLoc);
        bundle.putBoolean("is_ad", isAd);
        bundle.putString("ad_cb", adCb);
        bundle.putLong("src_id", srcId);
        bundle.putLong("idx", idx);
        bundle.putString("ip", ip);
        bundle.putLong("server_type", serverType);
        bundle.putLong("resource_id", resourceId);
        bundle.putLong("id", id);
        bundle.putLong("card_index", cardIndex);
        bundle.putFloat("progress", progress);
        Router.getGlobal().withExtras(bundle).send("action://ad/splash_skip");
    }

    /**
     * A card's strict exposure: the part of it on screen (rect) and its measured size go with the
     * ad's report fields to the ad module, as the feed's cards send theirs.
     */
    public static void allExpose(String from, Rect rect, int measuredWidth, int measuredHeight, boolean isAdLoc,
                                 String cardType, long srcId, String ip, String requestId, long creativeId,
                                 JSONObject extra, boolean isAd, String adCb, long idx, long serverType,
                                 long resourceId, long id, boolean buttonShow, long cardIndex) {
        Bundle extras = new Bundle();
        extras.putString("from", from);
        extras.putParcelable("rect", rect);
        extras.putInt("measuredWidth", measuredWidth);
        extras.putInt("measuredHeight", measuredHeight);
        extras.putBoolean("is_ad_loc", isAdLoc);
        extras.putBoolean("is_ad", isAd);
        extras.putString("ad_cb", adCb);
        extras.putLong("src_id", srcId);
        extras.putLong("idx", idx);
        extras.putString("ip", ip);
        extras.putLong("server_type", serverType);
        extras.putLong("resource_id", resourceId);
        extras.putLong("id", id);
        extras.putString("request_id", requestId);
        extras.putLong("creative_id", creativeId);
        extras.putString("card_type", cardType);
        if (extra != null) {
            extras.putString("extra", JSON.toJSONString(extra));
        }
        extras.putBoolean("button_show", buttonShow);
        extras.putLong("card_index", cardIndex);
        Router.getGlobal().withExtras(extras).open("action://ad/all_expose");
    }

    /** Whether the ad module shows the card's button; no extra, or no answer, shows none. */
    public static boolean isButtonShow(JSONObject extra) {
        return extra != null && Boolean.TRUE.equals(Router.getGlobal().withExtra("extra", JSON.toJSONString(extra)).open("action://ad/get_button_show"));
    }

    /** Scrolling again cancels the pending strict exposure. */
    public static void exposeStrictCancel() {
        Router.getGlobal().get("action://ad/expose_strict_cancel");
    }
}

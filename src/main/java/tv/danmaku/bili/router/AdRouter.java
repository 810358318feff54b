package tv.danmaku.bili.router;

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
}

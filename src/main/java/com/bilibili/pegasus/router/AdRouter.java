/*
 * Packs ad metadata into Bundles and hands them to the global Router under fixed action URIs; all
 * reporting work happens in whatever handles those URIs. Most reports take fields from an AdInfo
 * or explicit parameters. Some are gated on the ad-location flag. The expose and play reports
 * first ask the URI_AD_BUTTON_SHOW action for a boolean and add it as button_show. Requests go out
 * through open, send or get depending on the report. The type checks are thin wrappers over the
 * CardTypeChecker singleton, and the class holds no state.
 */
package com.bilibili.pegasus.router;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.CardTypeChecker;
import app.player.ListPlayerManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Router;
import com.bilibili.pegasus.api.model.AdInfo;

public class AdRouter {
    private static final String URI_AD_EXPOSE = "action://ad/expose";
    private static final String URI_AD_ALL_EXPOSE = "action://ad/all_expose";
    private static final String URI_AD_EXPOSE_MMA = "action://ad/expose-mma";
    private static final String URI_AD_EXPOSE_CONTENT = "action://ad/expose-content";
    private static final String URI_AD_CLICK = "action://ad/click";
    private static final String URI_AD_CLICK_MMA = "action://ad/click-mma";
    private static final String URI_AD_INFO = "action://ad/info";
    private static final String URI_AD_CLICK_CONTENT = "action://ad/click-content";
    private static final String URI_AD_CLOSE = "action://ad/close";
    private static final String URI_AD_CANCEL_DISLIKE = "action://ad/feed/cancel_dislike/";
    private static final String URI_AD_EXPOSE_STRICT_CANCEL = "action://ad/expose_strict_cancel";
    private static final String URI_AD_VIDEO_PLAY = "action://ad/feed/video_play/";
    private static final String URI_AD_VIDEO_STOP = "action://ad/feed/video_stop/";
    private static final String URI_AD_DANMAKU_PLAY = "action://ad/feed/danmaku_play/";
    private static final String URI_AD_BUTTON_SHOW = "action://ad/get_button_show";

    /**
     * A null AdInfo is replaced by a fresh one, so the report is still sent, carrying that
     * object's default field values.
     */
    public static void reportCancelDislike(AdInfo adInfo, String cardType, int reasonId) {
        if (adInfo == null) {
            adInfo = new AdInfo();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("creative_id", adInfo.creativeId);
        bundle.putString("ad_cb", adInfo.ad_cb);
        bundle.putString("card_goto", cardType);
        bundle.putInt("cm_reason_id", reasonId);

        Router.getGlobal().withExtras(bundle).open(URI_AD_CANCEL_DISLIKE);
    }

    /**
     * adInfo must be non-null, because its fields are read without a check. Here button_show is
     * only added when extra is present; reportViewExpose puts false instead.
     */
    public static void reportDanmakuPlay(String card_type, AdInfo adInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_ad_loc", adInfo.isAdLoc);
        bundle.putBoolean("is_ad", adInfo.isAd);
        bundle.putString("ad_cb", adInfo.ad_cb);
        bundle.putLong("src_id", adInfo.srcId);
        bundle.putLong("idx", adInfo.adIndex);
        bundle.putString("ip", adInfo.ip);
        bundle.putLong("server_type", adInfo.serverType);
        bundle.putLong("resource_id", adInfo.resourceId);
        bundle.putLong("id", adInfo.id);
        bundle.putString("request_id", adInfo.requestId);
        bundle.putLong("creative_id", adInfo.creativeId);
        bundle.putString("card_type", card_type);

        if (adInfo.extra != null) {
            bundle.putString("extra", JSON.toJSONString(adInfo.extra));
            // The Router result is unboxed to boolean, so that action must return a Boolean; a
            // null or non-Boolean result throws. The extra map is serialized twice, once for the
            // bundle and once for the query.
            bundle.putBoolean("button_show", (boolean) Router.getGlobal().withExtra("extra", JSON.toJSONString(adInfo.extra)).open(URI_AD_BUTTON_SHOW));
        }

        bundle.putLong("card_index", adInfo.cardIndex);
        Router.getGlobal().withExtras(bundle).open(URI_AD_DANMAKU_PLAY);
    }

    /**
     * Nothing is reported unless the shared list player is in the given container. The bundle is
     * then built the same way as in reportDanmakuPlay.
     */
    public static void reportVideoPlay(@Nullable ViewGroup container, String card_type, AdInfo adInfo) {
        ListPlayerManager playerController = ListPlayerManager.getInstance();
        if (playerController.isSameContainer(container)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_ad_loc", adInfo.isAdLoc);
            bundle.putBoolean("is_ad", adInfo.isAd);
            bundle.putString("ad_cb", adInfo.ad_cb);
            bundle.putLong("src_id", adInfo.srcId);
            bundle.putLong("idx", adInfo.adIndex);
            bundle.putString("ip", adInfo.ip);
            bundle.putLong("server_type", adInfo.serverType);
            bundle.putLong("resource_id", adInfo.resourceId);
            bundle.putLong("id", adInfo.id);
            bundle.putString("request_id", adInfo.requestId);
            bundle.putLong("creative_id", adInfo.creativeId);
            bundle.putString("card_type", card_type);

            if (adInfo.extra != null) {
                bundle.putString("extra", JSON.toJSONString(adInfo.extra));
                bundle.putBoolean("button_show", (boolean) Router.getGlobal().withExtra("extra", JSON.toJSONString(adInfo.extra)).open(URI_AD_BUTTON_SHOW));
            }

            bundle.putLong("card_index", adInfo.cardIndex);
            Router.getGlobal().withExtras(bundle).open(URI_AD_VIDEO_PLAY);
        }
    }

    /**
     * Sends no extras and discards whatever the get returns.
     */
    public static void reportVideoStop() {
        Router.getGlobal().get(URI_AD_VIDEO_STOP);
    }

    /**
     * Reports only when the card view exists and getLocalVisibleRect returns true, meaning some
     * part of it is visible. The rect is in the view's own coordinates, so the handler can compare
     * it with the measured size to judge how much is shown.
     */
    public static void reportViewExpose(View cardView, String card_type, AdInfo adInfo) {
        Rect visibleRect;
        if (cardView != null) {
            visibleRect = new Rect();
            if (cardView.getLocalVisibleRect(visibleRect)) {
                Bundle extras = new Bundle();
                extras.putParcelable("rect", visibleRect);
                extras.putInt("measuredWidth", cardView.getMeasuredWidth());
                extras.putInt("measuredHeight", cardView.getMeasuredHeight());
                extras.putBoolean("is_ad_loc", adInfo.isAdLoc);
                extras.putBoolean("is_ad", adInfo.isAd);
                extras.putString("ad_cb", adInfo.ad_cb);
                extras.putLong("src_id", adInfo.srcId);
                extras.putLong("idx", adInfo.adIndex);
                extras.putString("ip", adInfo.ip);
                extras.putLong("server_type", adInfo.serverType);
                extras.putLong("resource_id", adInfo.resourceId);
                extras.putLong("id", adInfo.id);
                extras.putString("request_id", adInfo.requestId);
                extras.putLong("creative_id", adInfo.creativeId);
                extras.putString("card_type", card_type);

                if (adInfo.extra != null) {
                    extras.putString("extra", JSON.toJSONString(adInfo.extra));
                    extras.putBoolean("button_show", (boolean) Router.getGlobal().withExtra("extra", JSON.toJSONString(adInfo.extra)).open(URI_AD_BUTTON_SHOW));
                } else {
                    extras.putBoolean("button_show", false);
                }

                extras.putLong("card_index", adInfo.cardIndex);
                Router.getGlobal().withExtras(extras).open(URI_AD_ALL_EXPOSE);
            }
        }
    }

    public static void reportExposeStrictCancel() {
        Router.getGlobal().get(URI_AD_EXPOSE_STRICT_CANCEL);
    }

    /**
     * The four type checks only forward dataType to the CardTypeChecker singleton.
     */
    public static boolean isTypeEnabled(int dataType) {
        return CardTypeChecker.getInstance().isTypeEnabled(dataType);
    }

    public static boolean isTypeVisible(int dataType) {
        return CardTypeChecker.getInstance().isTypeVisible(dataType);
    }

    public static boolean isTypeSupported(int dataType) {
        return CardTypeChecker.getInstance().isTypeSupported(dataType);
    }

    public static boolean isTypeAllowed(int dataType) {
        return CardTypeChecker.getInstance().isTypeAllowed(dataType);
    }

    /**
     * Only ad-location entries are reported; with is_ad_loc false the call does nothing. Unlike
     * the AdInfo-based reports, button_show is supplied by the caller rather than queried.
     */
    public static void reportExpose(boolean is_ad_loc,
                                    boolean is_ad,
                                    String ad_cb,
                                    long srcId,
                                    long idx,
                                    String ip,
                                    long server_type,
                                    long resource_id,
                                    long id,
                                    String request_id,
                                    long creative_id,
                                    boolean button_show,
                                    long card_index,
                                    String card_type) {
        if (is_ad_loc) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_ad_loc", is_ad_loc);
            bundle.putBoolean("is_ad", is_ad);
            bundle.putString("ad_cb", ad_cb);
            bundle.putLong("src_id", srcId);
            bundle.putLong("idx", idx);
            bundle.putString("ip", ip);
            bundle.putLong("server_type", server_type);
            bundle.putLong("resource_id", resource_id);
            bundle.putLong("id", id);
            bundle.putString("request_id", request_id);
            bundle.putLong("creative_id", creative_id);
            bundle.putBoolean("button_show", button_show);
            bundle.putLong("card_index", card_index);
            bundle.putString("card_type", card_type);
            Router.getGlobal().withExtras(bundle).send(URI_AD_EXPOSE);
        }
    }

    /**
     * Skips a null AdInfo or one that is not an ad location. button_show defaults to false when
     * there is no extra to query with. The click bundle built by reportClick carries no request_id
     * or creative_id.
     */
    public static void reportAdLocClick(String card_type, AdInfo adInfo) {
        if (adInfo != null && adInfo.isAdLoc) {
            boolean button_show = false;
            if (adInfo.extra != null) {
                button_show = (boolean) Router.getGlobal().withExtra("extra", JSON.toJSONString(adInfo.extra)).open(URI_AD_BUTTON_SHOW);
            }
            reportClick(adInfo.isAdLoc, adInfo.isAd, adInfo.ad_cb, adInfo.srcId, adInfo.adIndex, adInfo.ip, adInfo.serverType, adInfo.resourceId, adInfo.id, button_show, adInfo.cardIndex, card_type);
        }
    }

    public static void reportClick(boolean is_ad_loc,
                                   boolean is_ad,
                                   String ad_cb,
                                   long srcId,
                                   long idx,
                                   String ip,
                                   long server_type,
                                   long resource_id,
                                   long id,
                                   boolean button_show,
                                   long cardIndex,
                                   String card_type) {
        if (is_ad_loc) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_ad_loc", is_ad_loc);
            bundle.putBoolean("is_ad", is_ad);
            bundle.putString("ad_cb", ad_cb);
            bundle.putLong("src_id", srcId);
            bundle.putLong("idx", idx);
            bundle.putString("ip", ip);
            bundle.putLong("server_type", server_type);
            bundle.putLong("resource_id", resource_id);
            bundle.putLong("card_index", cardIndex);
            bundle.putBoolean("button_show", button_show);
            bundle.putLong("id", id);
            bundle.putString("card_type", card_type);

            Router.getGlobal().withExtras(bundle).send(URI_AD_CLICK);
        }
    }

    /**
     * Applies the same null and ad-location gate before delegating.
     */
    public static void reportCloseForInfo(String card_type, AdInfo adInfo) {
        if (adInfo != null && adInfo.isAdLoc) {
            reportClose(adInfo.isAdLoc, adInfo.isAd, adInfo.ad_cb, adInfo.srcId, adInfo.adIndex, adInfo.ip, adInfo.serverType, adInfo.resourceId, adInfo.id, adInfo.cardIndex, card_type);
        }
    }

    /**
     * Unlike reportClick and reportExpose, this method has no is_ad_loc gate of its own and always
     * sends the close report.
     */
    public static void reportClose(boolean is_ad_loc,
                                   boolean is_ad,
                                   String ad_cb,
                                   long srcId,
                                   long idx,
                                   String ip,
                                   long server_type,
                                   long resource_id,
                                   long id,
                                   long cardIndex,
                                   String card_type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_ad_loc", is_ad_loc);
        bundle.putBoolean("is_ad", is_ad);
        bundle.putString("ad_cb", ad_cb);
        bundle.putLong("src_id", srcId);
        bundle.putLong("idx", idx);
        bundle.putString("ip", ip);
        bundle.putLong("server_type", server_type);
        bundle.putLong("resource_id", resource_id);
        bundle.putLong("card_index", cardIndex);
        bundle.putLong("id", id);
        bundle.putString("card_type", card_type);

        Router.getGlobal().withExtras(bundle).send(URI_AD_CLOSE);
    }

    /**
     * The extra is serialized without a null check, whatever value is passed in.
     */
    public static void reportMmaExpose(boolean is_ad_loc, String show_url, long srcId, String ip, String request_id, long creative_id, JSONObject extra) {
        if (is_ad_loc) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_ad_loc", is_ad_loc);
            bundle.putString("show_url", show_url);
            bundle.putLong("src_id", srcId);
            bundle.putString("ip", ip);
            bundle.putString("request_id", request_id);
            bundle.putLong("creative_id", creative_id);
            bundle.putString("extra", JSON.toJSONString(extra));

            Router.getGlobal().withExtras(bundle).send(URI_AD_EXPOSE_MMA);
        }
    }

    /**
     * Uses open rather than send, unlike the other MMA and click reports, and includes no
     * creative_id.
     */
    public static void reportMmaClick(boolean is_ad_loc, @Nullable String click_url, long srcId, @Nullable String ip, @Nullable String request_id, JSONObject extra) {
        if (is_ad_loc) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_ad_loc", is_ad_loc);
            bundle.putString("click_url", click_url);
            bundle.putLong("src_id", srcId);
            bundle.putString("ip", ip);
            bundle.putString("request_id", request_id);
            bundle.putString("extra", JSON.toJSONString(extra));

            Router.getGlobal().withExtras(bundle).open(URI_AD_CLICK_MMA);
        }
    }

    /**
     * Always sends; is_ad_loc is only carried as a field. The same holds for reportContentClick.
     */
    public static void reportContentExpose(boolean is_ad_loc,
                                    boolean is_ad,
                                    String ad_cb,
                                    long srcId,
                                    long idx,
                                    String ip,
                                    long server_type,
                                    long resource_id,
                                    long id,
                                    String request_id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_ad_loc", is_ad_loc);
        bundle.putBoolean("is_ad", is_ad);
        bundle.putString("ad_cb", ad_cb);
        bundle.putLong("src_id", srcId);
        bundle.putLong("idx", idx);
        bundle.putString("ip", ip);
        bundle.putLong("server_type", server_type);
        bundle.putLong("resource_id", resource_id);
        bundle.putLong("id", id);
        bundle.putString("request_id", request_id);
        Router.getGlobal().withExtras(bundle).send(URI_AD_EXPOSE_CONTENT);
    }

    public static void reportContentClick(boolean is_ad_loc,
                                   boolean is_ad,
                                   String ad_cb,
                                   long srcId,
                                   long idx,
                                   String ip,
                                   long server_type,
                                   long resource_id,
                                   long id) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_ad_loc", is_ad_loc);
        bundle.putBoolean("is_ad", is_ad);
        bundle.putString("ad_cb", ad_cb);
        bundle.putLong("src_id", srcId);
        bundle.putLong("idx", idx);
        bundle.putString("ip", ip);
        bundle.putLong("server_type", server_type);
        bundle.putLong("resource_id", resource_id);
        bundle.putLong("id", id);
        Router.getGlobal().withExtras(bundle).send(URI_AD_CLICK_CONTENT);
    }


    /**
     * A null or empty Router result becomes "", so callers never receive null. A non-String result
     * makes the cast throw.
     */
    public static String fetchAdInfo() {
        String ad = (String) Router.getGlobal().get(URI_AD_INFO);
        return TextUtils.isEmpty(ad) ? "" : ad;
    }
}

/*
 * Static entry points for feed, operation-tab, hot-list, converge, like and dislike requests. Each
 * builds its arguments, creates a TMFeedIndexService through ServiceFactory and enqueues the call.
 * Most read the access key from the account of the given or application context and attach a
 * mapper that turns the body into the response type. loadFeed keeps process-wide state: the first
 * call sends loadType "cold" and may flag a first start, and later calls send an empty loadType.
 * resetRequested clears the first-request flag.
 */
package com.bilibili.pegasus.api;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.CardStyleManager;
import app.player.DeviceIdStore;
import app.player.DislikeReporter;
import app.player.NetworkMonitor;
import app.player.PlayerParamsHelper3;
import app.player.RecommendSettings;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.PromoOperationTab;
import com.bilibili.pegasus.api.modelv2.AiConvergeList;
import com.bilibili.pegasus.api.modelv2.ConvergeList;
import com.bilibili.pegasus.api.modelv2.PegasusFeedResponse;
import com.bilibili.pegasus.api.modelv2.PegasusHotFeedResponse;
import com.bilibili.pegasus.router.AdRouter;
import com.bilibili.pegasus.router.PegasusRouter;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class PegasusRequests {
  /**
   * Sent as login_event; loadFeed overwrites it with an empty string once any feed request has
   * been made.
   */
  public static String loadType = "cold";

  public static long lastRequestTime = 0;
  public static boolean loadedOnce = false;
  /**
   * Set after the first loadFeed enqueue; it controls both loadType and the firstStart flag.
   */
  private static boolean hasRequested = false;

  /**
   * Sent unchanged with each feed request; this class never assigns it.
   */
  public static String refreshId = null;

  public static void loadFeed(@Nullable Context context, long timestamp, boolean pull,
      int pagination, String param, int resource, int quality, int cost_level, int banner_hash,
      ApiCallback<PegasusFeedResponse> callback) {
    // Checked before the arguments are built, so the very first call still sends the initial
    // loadType.
    if (hasRequested) {
      loadType = "";
    }
    TMFeedIndexService api = ServiceFactory.create(TMFeedIndexService.class);
    String accessKey = BiliAccount.getInstance(context).getAccessKey();
    String login_event = loadType;
    String ad_extra = AdRouter.fetchAdInfo();
    String network = getNetworkType();
    int statusBarHeight = PegasusRouter.getStatusBarHeight(context);
    // 1 only when DeviceIdStore reports a first start and no feed request has been made yet in
    // this process; every later call sends 0.
    int firstStart = DeviceIdStore.getInstance().isFirstStart() && !hasRequested ? 1 : 0;
    int freeDataMode = PlayerParamsHelper3.getFreeDataMode();
    // pageType is 1 in follow mode and 0 otherwise.
    int pageType = RecommendSettings.isFollowMode() ? 1 : 0;

    // The UHD support flag is sent as 1 or 0, and Build.MODEL is sent as the device model.
    api.getIndexList(accessKey, timestamp, pull, network, CardStyleManager.getCardStyle(context),
        pagination, login_event, refreshId, statusBarHeight, param, ad_extra, resource, quality,
        cost_level, banner_hash, PlayerParamsHelper3.isUhdSupported() ? 1 : 0, Build.MODEL,
        firstStart, freeDataMode, pageType).setParser(new FeedIndexMapper()).enqueue(callback);
    // Set after enqueue returns, so the flag also covers the request just issued.
    hasRequested = true;
  }

  /**
   * Sends param, the status bar height, page and resource, plus the UHD flag and the free data
   * mode; OperationTabMapper parses the body.
   */
  public static void loadOperationTab(@Nullable Context context, String param, int page,
      int resource, ApiCallback<PromoOperationTab> callback) {
    TMFeedIndexService api = ServiceFactory.create(TMFeedIndexService.class);
    String accessKey = BiliAccount.getInstance(context).getAccessKey();
    int statusBarHeight = PegasusRouter.getStatusBarHeight(context);
    api.getOperationTab(accessKey, param, statusBarHeight, page, resource,
        PlayerParamsHelper3.isUhdSupported() ? 1 : 0, PlayerParamsHelper3.getFreeDataMode()).setParser(
        new OperationTabMapper()).enqueue(callback);
  }

  /**
   * Passes sort and action as given, even when null, along with offset, capacity, the UHD flag as
   * 1 or 0, the free data mode and style; HotFeedMapper parses the body.
   */
  public static void loadHot(@Nullable Context context, long timestamp, @Nullable String sort,
      int page, final @Nullable String action, int offset, int capacity, String style,
      ApiCallback<PegasusHotFeedResponse> callback) {
    TMFeedIndexService api = ServiceFactory.create(TMFeedIndexService.class);
    String accessKey = BiliAccount.getInstance(context).getAccessKey();
    int statusBarHeight = PegasusRouter.getStatusBarHeight(context);
    api.getHot(accessKey, timestamp, sort, page, action, statusBarHeight, offset, capacity,
        PlayerParamsHelper3.isUhdSupported() ? 1 : 0, PlayerParamsHelper3.getFreeDataMode(), style)
        .setParser(new HotFeedMapper()).enqueue(callback);
  }

  /**
   * Builds an id, goto, mid, rid, tag_id and ad_cb map and passes it to
   * DislikeReporter.reportDislike with the spmid values and a null fourth argument. Numeric args
   * are added only when positive, so zero ids are left out.
   */
  public static void reportItemClick(BasicIndexItem item, @Nullable String spmid,
      @Nullable String from, @Nullable String fromSpmid) {
    HashMap<String, String> params = new HashMap<>(11);
    params.put("id", String.valueOf(item.param));
    if (item.cardGoto != null) {
      params.put("goto", item.cardGoto);
    }
    if (item.args != null) {
      if (item.args.upId > 0) {
        params.put("mid", String.valueOf(item.args.upId));
      }
      if (item.args.rid > 0) {
        params.put("rid", String.valueOf(item.args.rid));
      }
      if (item.args.tid > 0) {
        params.put("tag_id", String.valueOf(item.args.tid));
      }
    }
    // ad_cb is added only when the item has ad info with a non-empty value.
    if (item.adInfo != null && !TextUtils.isEmpty(item.adInfo.ad_cb)) {
      params.put("ad_cb", item.adInfo.ad_cb);
    }
    DislikeReporter.reportDislike(spmid, from, fromSpmid, null, params);
  }

  /**
   * This is fire-and-forget through enqueue(), so the caller gets no result. The access key comes
   * from the application context, not from the caller.
   */
  public static void dislikeItem(BasicIndexItem item, @Nullable String reason_id,
      String feedback_id, @Nullable String fromSpmid) {
    HashMap<String, String> params = new HashMap<>(7);
    params.put("access_key", BiliAccount.getInstance(BiliContext.application()).getAccessKey());
    params.put("id", String.valueOf(item.param));
    if (item.cardGoto != null) {
      params.put("goto", item.cardGoto);
    }
    if (item.args != null) {
      if (item.args.upId > 0) {
        params.put("mid", String.valueOf(item.args.upId));
      }
      if (item.args.rid > 0) {
        params.put("rid", String.valueOf(item.args.rid));
      }
      if (item.args.tid > 0) {
        params.put("tag_id", String.valueOf(item.args.tid));
      }
    }
    // reason_id and feedback_id are added whenever they are non-null, even if empty, while
    // from_spmid must be non-empty.
    if (reason_id != null) {
      params.put("reason_id", reason_id);
    }
    if (feedback_id != null) {
      params.put("feedback_id", feedback_id);
    }
    if (!TextUtils.isEmpty(fromSpmid)) {
      params.put("from_spmid", fromSpmid);
    }
    if (item.adInfo != null && !TextUtils.isEmpty(item.adInfo.ad_cb)) {
      params.put("ad_cb", item.adInfo.ad_cb);
    }
    ServiceFactory.create(TMFeedIndexService.class).cancelDislike(params).enqueue();
  }

  /**
   * Neither an access key nor a parser is added here; the service's default conversion produces
   * the ConvergeList.
   */
  public static void loadConvergeList(@NonNull String id, @NotNull String sessionId,
      @NotNull ApiCallback<ConvergeList> callback) {
    TMFeedIndexService service = ServiceFactory.create(TMFeedIndexService.class);
    service.getConvergeList(id, sessionId).enqueue(callback);
  }

  /**
   * Reads the access key from the application context, not from a caller context, and parses with
   * AiConvergeParser.
   */
  public static void loadAiConvergeList(@NonNull String style_id, @NonNull String sapmi, int page,
      int page_size, @NonNull ApiCallback<AiConvergeList> callback) {
    String accessKey = BiliAccount.getInstance(BiliContext.application()).getAccessKey();
    TMFeedIndexService service = ServiceFactory.create(TMFeedIndexService.class);
    service.getAiConvergeList(accessKey, style_id, page, sapmi, page_size)
        .setParser(new AiConvergeParser())
        .enqueue(callback);
  }

  /**
   * Codes 1 and 5 map to "wifi" and code 2 to "mobile"; any other code gives an empty string,
   * which is still sent as the network argument. This differs from NetworkQueryParams, which also
   * maps 22, 32 and 42 to mobile and returns null otherwise.
   */
  private static String getNetworkType() {
    String network = "";
    // network type codes as reported by NetworkMonitor
    switch (NetworkMonitor.getInstance().getNetworkType()) {
      case 1:
      case 5:
        network = "wifi";
        break;
      case 2:
        network = "mobile";
        break;
    }
    return network;
  }

  /**
   * Delegates to likeVideo2 with a null from value.
   */
  public static void likeVideo3(@NonNull String param, boolean like) {
    likeVideo2(param, like, null);
  }

  public static void likeVideo2(@NonNull String param, boolean like, @Nullable String from) {
    String accessKey = BiliAccount.getInstance(BiliContext.application()).getAccessKey();
    TMFeedIndexService service = ServiceFactory.create(TMFeedIndexService.class);
    // like is sent as 1 or 0, and the call is enqueued without a callback, so failures never reach
    // the caller.
    service.likeVideo(accessKey, param, like ? 1 : 0, from).enqueue();
  }

  /**
   * Re-enables the first-start flag for the next loadFeed but leaves loadType unchanged, so it
   * stays empty unless other code sets it.
   */
  public static void resetRequested() { hasRequested = false; }
}

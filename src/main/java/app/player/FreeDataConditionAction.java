/*
 * Answers a router action with a Boolean that says whether a named feature may use the free-data
 * service. act hands the request to checkCondition, which needs both a context and an extras
 * Bundle. It turns the context into an application-level one and passes the
 * "freedata.bundle.key.invoke.target" string to checkInvokeTarget. There a case-insensitive chain
 * picks one FreeDataController check. A missing input or an unmatched target yields false.
 */
package app.player;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

public class FreeDataConditionAction implements Action {

  @Override public Object act(RouteRequest2 request) {
    return checkCondition(request);
  }

  /**
   * Returns false without calling the controller when the context is null (with no log) or the
   * extras are null (with a warning log); otherwise the result comes from checkInvokeTarget.
   */
  public Boolean checkCondition(RouteRequest2 request2) {
    boolean canUse = false;
    if (request2.context != null) {
      if (request2.extras != null) {
        canUse = checkInvokeTarget(getAppContext(request2.context), request2.extras);
      } else {
        BLog.w("FreeDataConditionAction",
            "RouterParams extras is null, you should set invoke target param !");
      }
    }
    return canUse;
  }

  private static boolean checkInvokeTarget(Context context, @NonNull Bundle extras) {

    // This is null when the key is absent; every comparison calls equalsIgnoreCase on the literal,
    // so a null target falls through to the error branch and returns false.
    String invokeTarget = extras.getString("freedata.bundle.key.invoke.target");

    boolean canUse = false;
    // Some targets reach the controller under a different key: "music" becomes "bili-music" and
    // "painting" becomes "bili-painting", while the others pass unchanged.
    if ("music".equalsIgnoreCase(invokeTarget)) {
      // Music and the four live targets are checked with canUseService.
      canUse = FreeDataController.getInstance().canUseService(context, "bili-music");
    } else if ("live-watch".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseService(context, "live-watch");
    } else if ("live-push".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseService(context, "live-push");
    } else if ("live-round".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseService(context, "live-round");
    } else if ("live-clipvideo".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseService(context, "live-clipvideo");
    } else if ("column".equalsIgnoreCase(invokeTarget)) {
      // "column" is the only target checked by an order code (1) rather than by a service or scene
      // name.
      canUse = FreeDataController.getInstance()
          .canUseOrderCode(context, 1);
    } else if ("web-bangumi-review".equalsIgnoreCase(invokeTarget)) {
      // Web, painting, search and upload targets are checked with canUseScene.
      canUse = FreeDataController.getInstance()
          .canUseScene(context, "web-bangumi-review");
    } else if ("web-column".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseScene(context, "web-column");
    } else if ("web-upper".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseScene(context, "web-upper");
    }  else if ("web-vip-mall".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseScene(context, "web-vip-mall");
    } else if ("painting".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseScene(context, "bili-painting");
    } else if ("search-easter-egg".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseScene(context, "search-easter-egg");
    } else if ("upper-upload".equalsIgnoreCase(invokeTarget)) {
      canUse = FreeDataController.getInstance()
          .canUseScene(context, "upper-upload");
    } else {
      // An unknown target is logged as an error and canUse stays false.
      BLog.e("FreeDataConditionAction", "no invoke target matched!");
    }
    return canUse;
  }

  /**
   * An Application or Service context is kept as it is; any other context, such as an Activity, is
   * replaced by its application context.
   */
  private static Context getAppContext(Context context) {
    return (context instanceof Application) || (context instanceof Service) ? context
        : context.getApplicationContext();
  }
}

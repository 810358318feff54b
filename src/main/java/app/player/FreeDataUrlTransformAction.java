/*
 * Handles a router action that asks FreeDataController to rewrite a URL for a given feature, and
 * returns the outcome as a JSON string. transformUrl checks the context, the extras and
 * "origin_url". transformByTarget maps the invoke target to a controller key, and runTransform
 * turns the FreeDataResult into a result code, URLs and a message. Every path writes the same four
 * fields through putResult, so each reply carries result, origin_url, trans_url and message.
 */
package app.player;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

public class FreeDataUrlTransformAction implements Action {

  @Override public Object act(RouteRequest2 request2) {
    return transformUrl(request2);
  }

  /**
   * Result codes are -1 for a missing context or extras or an unmatched target, and 4 for an empty
   * origin_url, which is also the code toResultCode gives unrecognized result types. Codes 1 to 3
   * come from the controller's outcome. For example, a null extras Bundle yields result -1 with
   * empty origin_url and trans_url.
   */
  public String transformUrl(RouteRequest2 request2) {

    Bundle extras = request2.extras;

    JSONObject jsonObject = new JSONObject();

    if (request2.context != null && extras != null) {

      String originUrl = extras.getString("origin_url");

      // TextUtils.isEmpty treats both a missing key (null) and "" as empty.
      if (TextUtils.isEmpty(originUrl)) {
        BLog.e(" FreeDataUrlTransformAction : origin_url is empty!");

        putResult(jsonObject, 4, "", "",
            "origin_url is empty");
      } else {
        transformByTarget(getAppContext(request2.context), jsonObject, extras, originUrl);
      }
    } else {
      BLog.e("FreeDataUrlTransformAction : extras = "
          + request2.extras
          + " context = "
          + request2.context);

      putResult(jsonObject, -1, "", "",
          "context is null or extras is null");
    }
    return jsonObject.toJSONString();
  }

  private void putResult(JSONObject jsonObject, int result, String originUrl, String transUrl,
      String message) {
    jsonObject.put("result", Integer.valueOf(result));
    jsonObject.put("origin_url", originUrl);
    jsonObject.put("trans_url", transUrl);
    jsonObject.put("message", message);
  }

  /**
   * SUCCESS maps to 1, FAILED to 2 and IP_INVALIDE to 3; any other type maps to 4.
   */
  private int toResultCode(FreeDataResult result) {
    return result.resultType == FreeDataResult.ResultType.SUCCESS ? 1
        : result.resultType == FreeDataResult.ResultType.FAILED ? 2
            : result.resultType == FreeDataResult.ResultType.IP_INVALIDE ? 3 : 4;
  }

  private void transformByTarget(Context context, JSONObject jsonObject, Bundle extras,
      String url) {
    // Only music, live and column targets are handled here, so the web and scene targets accepted
    // by FreeDataConditionAction get -1. "music" maps to "bili-music" and "column" to
    // "bili-column"; the no-match path keeps url as origin_url.
    String invokeTarget = extras.getString("freedata.bundle.key.invoke.target");
    if ("music".equalsIgnoreCase(invokeTarget)) {
      runTransform(context, "bili-music", url, jsonObject);
    } else if ("live-watch".equalsIgnoreCase(invokeTarget)) {
      runTransform(context, "live-watch", url, jsonObject);
    } else if ("live-push".equalsIgnoreCase(invokeTarget)) {
      runTransform(context, "live-push", url, jsonObject);
    } else if ("live-round".equalsIgnoreCase(invokeTarget)) {
      runTransform(context, "live-round", url, jsonObject);
    } else if ("live-clipvideo".equalsIgnoreCase(invokeTarget)) {
      runTransform(context, "live-clipvideo", url, jsonObject);
    } else if ("column".equalsIgnoreCase(invokeTarget)) {
      runTransform(context, "bili-column", url, jsonObject);
    } else {
      putResult(jsonObject, -1, url, "",
          "no invoke target matched!");
    }
  }

  private void runTransform(Context context, String target, String url, JSONObject jsonObject) {

    FreeDataResult freeDataResult =
        FreeDataController.getInstance().transformUrl(context, target, url);

    // origin_url is taken from the returned result, not from the url argument.
    putResult(jsonObject, toResultCode(freeDataResult), freeDataResult.originUrl,
        freeDataResult.transUrl, freeDataResult.getMessage());
  }

  /**
   * Package-visible copy of the context normalization in FreeDataConditionAction: an Application
   * or Service is kept, and any other context becomes its application context.
   */
  static Context getAppContext(Context context) {
    return (context instanceof Application) || (context instanceof Service) ? context
        : context.getApplicationContext();
  }
}

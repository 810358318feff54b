/*
 * Reports splash ad events through the router and AdRouter, and opens a splash's target link.
 * jumpFromSplash routes the jump URL through the ad redirect address, with the link and the whole
 * splash serialized to JSON and Base64-encoded as query parameters. It then asks the router for an
 * intent and starts it, either alone or with the main screen beneath it. Show and click reports
 * are posted through HandlerFactory, and they, like the play-progress report, return early unless
 * the splash has isAdLoc set.
 */
package tv.danmaku.bili.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;

import app.player.HandlerFactory;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Router;

import java.util.Arrays;

import tv.danmaku.bili.MainActivityV2;
import tv.danmaku.bili.router.AdRouter;

public class SplashNavigator {

  /**
   * Forwards the playback progress and the splash's ad fields to AdRouter.splashSkip; a null
   * splash or one without isAdLoc sends nothing.
   */
  static void reportAdPlayProgress(Splash splash, float progress) {
    if (splash == null || !splash.isAdLoc) {
      return;
    }
    AdRouter.splashSkip(true, splash.isAd, splash.adCb, splash.source, splash.index, splash.ip,
        splash.serverType, splash.resourceId, splash.id, splash.cardIndex, progress);
  }

  /**
   * splash.jumpUrl must be non-null, because both Uri.parse and startsWith are called on it.
   */
  public static void jumpFromSplash(Context context, Splash splash, boolean is_mobile_click) {
    Uri uri = Uri.parse(splash.jumpUrl);
    // A link already aimed at the redirect address keeps its own parameters and only gains "data";
    // any other link is wrapped whole as "jump_url".
    if (!splash.jumpUrl.startsWith("http://ad.example/app/redirect")
        && !splash.jumpUrl.startsWith("https://ad.example/app/redirect")) {
      Uri.Builder uriBuilder = Uri.parse("http://ad.example/app/redirect").buildUpon();
      if (uri != null) {
        uriBuilder.appendQueryParameter("jump_url", base64Encode(splash.jumpUrl));
        uriBuilder.appendQueryParameter("data", base64Encode(JSON.toJSONString(splash)));

        uri = uriBuilder.build();
      }
    } else {
      uri = uri.buildUpon().appendQueryParameter("data", base64Encode(JSON.toJSONString(splash))).build();
    }

    Bundle extras = new Bundle();
    extras.putParcelable("uri", uri);
    // The router turns the "uri" extra into an intent; a null result means nothing handled it, and
    // the else branch runs instead.
    Intent targetIntent = (Intent) Router.getGlobal().withExtras(extras).open("action://ad/splash-intent");
    if (targetIntent != null) {
      Intent[] intents;
      // Without a mobile click, startActivities puts the main screen beneath the target, so
      // leaving the target lands on the main screen.
      if (is_mobile_click) {
        intents = new Intent[]{ targetIntent };
      } else {
        intents = new Intent[]{ prepareIntent(context, new Intent(context, MainActivityV2.class)), targetIntent };
      }

      boolean success = startIntents(context, intents);

      // Success or failure is reported only for "call_up" jumps, and it reflects whether starting
      // the intents threw.
      String jump_type = targetIntent.getStringExtra("jump_type");
      if (!TextUtils.isEmpty(jump_type) && jump_type.equals("call_up")) {
        if (success) {
          reportSplashEvent("NA_callup_suc", splash);
        }else{
          reportSplashEvent("NA_callup_fail", splash);
        }
      }


    } else {
      Router.getGlobal().withContext(context).getInstance("bilibili://root");
    }
  }

  /**
   * The whole splash goes along as JSON under "splash_data", next to the event name.
   */
  public static void reportSplashEvent(String event, Splash data) {
    Bundle e_bundle = new Bundle();
    e_bundle.putString("splash_event", event);
    e_bundle.putString("splash_data", JSONObject.toJSONString(data));
    Router.getGlobal().withExtras(e_bundle).open("action://ad/splash/callback");
  }

  /**
   * Builds a splash with fixed ids and the current time as request id; isAdLoc is set so that
   * reportAdShow does not return early.
   */
  public static void requestLocalSplash() {
    Splash splash = new Splash();
    splash.isAdLoc = true;
    splash.resourceId = 926;
    splash.source = 929;
    splash.requestId = String.valueOf(System.currentTimeMillis());
    reportAdShow(splash);
  }

  /**
   * Both click reports run in one posted task, the AdRouter click first and then the MMA click.
   */
  static void reportAdClick(Splash splash) {
    if (splash == null || !splash.isAdLoc) {
      return;
    }

    HandlerFactory.post(1, () -> {
      AdRouter.click(splash.isAdLoc, splash.isAd, splash.adCb, splash.source,
          splash.index, splash.ip, splash.serverType, splash.resourceId, splash.id, splash.cardIndex);
      AdRouter.clickMma(splash.isAdLoc, splash.clickUrl, splash.jumpUrl, splash.source, splash.ip, splash.requestId, splash.extra);
    });
  }

  static void reportAdShow(Splash splash) {
    if (splash == null || !splash.isAdLoc) {
      return;
    }

    HandlerFactory.post(1, () -> {
      AdRouter.expose(splash.isAdLoc, splash.isAd, splash.adCb, splash.source,
          splash.index, splash.ip, splash.serverType, splash.resourceId, splash.id, splash.requestId, splash.id, false, splash.cardIndex);
      AdRouter.exposeMma(splash.isAdLoc, splash.showUrl, splash.source, splash.ip, splash.requestId, splash.id, splash.extra);
    });
  }

  /**
   * Any exception from starting the activities is caught, shown as a toast listing the intents,
   * and turned into false.
   */
  private static boolean startIntents(@NonNull Context context, @NonNull Intent[] intents) {
    try {
      ContextCompat.startActivities(context, intents);
      return true;
    } catch (Exception e) {
      ToastHelper.showShort(context, "Invalid intents: " + Arrays.toString(intents));
    }
    return false;
  }

  /**
   * Null or empty input gives ""; Base64.DEFAULT wraps the output with line breaks.
   */
  private static String base64Encode(String str) {
    if (!TextUtils.isEmpty(str)) {
      byte[] encodeBuf = Base64.encode(str.getBytes(), Base64.DEFAULT);
      return new String(encodeBuf);
    }
    return "";
  }

  /**
   * Mutates and returns the intent it was given.
   */
  private static Intent prepareIntent(@NonNull Context context, @NonNull Intent intent) {
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // without an activity to start from, the main screen needs its own task
    if (ThemeUtils.findActivity(context) == null || !(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    return intent;
  }

  private static void reportSplashUiEvent(@NonNull String event, String cb) {
    Bundle extras = new Bundle();
    extras.putString("event", event);
    extras.putString("ad_cb", cb);
    Router.getGlobal().withExtras(extras).open("action://ad/splash_ui_event");
  }

  /**
   * splash must be non-null; only its ad callback is sent, under the "cre_dl_suc" event.
   */
  public static void reportDownloadSuccess(Splash splash) {
    reportSplashUiEvent("cre_dl_suc", splash.adCb);
  }
}

/*
 * Mirrors host activity lifecycle into a WebProxy, a JsBridge and page JavaScript. For start,
 * resume, pause and stop, the WebProxy method runs first. The JsBridge then dispatches the event
 * name with an empty argument array. Resume and pause also fire optional page hooks. The observer
 * removes itself on destroy, and activity results are offered to the WebProxy before the JsBridge.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.player.ActivityHost;
import app.player.HybridBridge;
import app.player.JsBridge;
import app.player.WebProxy;

import com.bilibili.opd.app.bizcommon.context.BaseBizActivity;

public class WebActivityLifecycleObserver implements ActivityHost.ActivityListener {

  private WebProxy lifecycleHandler;

  private JsBridge logger;

  private HybridWebActivity host;

  private HybridBridge jsBridge;

  WebActivityLifecycleObserver(@NonNull WebProxy lifecycleHandler, @NonNull JsBridge logger,
                               @NonNull HybridWebActivity host, @NonNull HybridBridge jsBridge) {
    this.lifecycleHandler = lifecycleHandler;
    this.logger = logger;
    this.host = host;
    this.jsBridge = jsBridge;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    lifecycleHandler.onStart();
    logger.dispatch("onStart", new Object[0]);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    lifecycleHandler.onResume();
    logger.dispatch("onResume", new Object[0]);

    jsBridge.evaluateScript("if(window.onWebviewAppear){window.onWebviewAppear()}");
  }

  @Override
  public void onActivityPaused(Activity activity) {
    lifecycleHandler.onPause();
    logger.dispatch("onPause", new Object[0]);

    // Calls window.onWebviewDisappear only if the page defined it, so a page lacking the hook sees
    // no script error.
    jsBridge.evaluateScript("if(window.onWebviewDisappear){window.onWebviewDisappear()}");
  }

  @Override
  public void onActivityStopped(Activity activity) {
    lifecycleHandler.onStop();
    logger.dispatch("onStop", new Object[0]);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  /**
   * Unregisters through removeLifecycleCallback when the host activity is a BaseBizActivity, and
   * from the host's listener list otherwise, so the destroyed activity stops calling this object.
   */
  @Override
  public void onActivityDestroyed(Activity activity) {
    Class<BaseBizActivity> activityClass = BaseBizActivity.class;
    android.support.v7.app.AppCompatActivity currentActivity = host.getHostActivity();
    if (activityClass.isInstance(currentActivity)) {
      activityClass.cast(currentActivity).removeLifecycleCallback(this);
    } else {
      host.removeLifecycleListener(this);
    }
  }

  /**
   * The first handler to return true consumes the result. If the WebProxy declines, the JsBridge
   * is asked, and if both decline nothing more happens.
   */
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (lifecycleHandler.onActivityResult(requestCode, resultCode, data)) {
      return;
    } else if (logger.onActivityResult(requestCode, resultCode, data)) {
      return;
    }
  }
}

/*
 * Relays host activity lifecycle events to a JsBridge2, a LegacyJsBridge and the page's
 * JavaScript. Start, resume, pause and stop each call the matching JsBridge2 method first. The
 * same event name is then dispatched with no arguments through the LegacyJsBridge. Resume and
 * pause also run optional page hooks. On destroy the listener unregisters itself, and activity
 * results go to the two bridges in order.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.player.ActivityHost;
import app.player.HybridBridge;
import app.player.JsBridge2;
import app.player.LegacyJsBridge;

import com.bilibili.opd.app.bizcommon.context.BaseBizActivity;

public class WebActivityLifecycleListener implements ActivityHost.ActivityListener {

  private JsBridge2 lifecycleHandler;

  private LegacyJsBridge logger;

  private HybridWebActivity host;

  private HybridBridge jsBridge;

  WebActivityLifecycleListener(@NonNull JsBridge2 lifecycleHandler, @NonNull LegacyJsBridge logger,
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

    // The script checks that window.onWebviewAppear exists before calling it, so a page without
    // the hook runs nothing.
    jsBridge.evaluateScript("if(window.onWebviewAppear){window.onWebviewAppear()}");
  }

  @Override
  public void onActivityPaused(Activity activity) {
    lifecycleHandler.onPause();
    logger.dispatch("onPause", new Object[0]);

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
   * Removal goes through BaseBizActivity.removeLifecycleCallback when the host activity is of that
   * type, and through the host's own removeLifecycleListener otherwise.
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
   * The JsBridge2 gets first claim on a result. The LegacyJsBridge sees it only when the first
   * returns false, and a result neither claims is dropped.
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

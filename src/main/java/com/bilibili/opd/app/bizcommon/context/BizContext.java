/*
 * Holds one business's state: its Application, host, route table and an ordered list of intent
 * interceptors. It also creates on demand an ActivityStateDispatcher that BaseBizActivity feeds
 * lifecycle calls into. interceptIntent asks the interceptors in insertion order and stops at the
 * first one that handles the intent.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import app.player.HybridRouter;

import com.bilibili.base.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public abstract class BizContext {

  private boolean active;
  private String routeKey;
  private String host;
  /**
   * Order matters: the UriInterceptor added first in the constructor is asked before the
   * ServiceInterceptor.
   */
  private List<IntentInterceptor> routers = new ArrayList<>();
  private Application application;
  private ActivityStateDispatcher activityTracker;
  private HybridRouter routeTable;
  private ActivityStateDispatcher.ForegroundCallback lifecycleListener;


  public BizContext(Application application,
                    ActivityStateDispatcher.ForegroundCallback lifecycleListener,
                    String routeKey, String host) {
    this.lifecycleListener = lifecycleListener;
    this.routeKey = routeKey;
    this.host = host;
    this.application = application;
    this.routeTable = new HybridRouter(routeKey);
    this.addRouter(new UriInterceptor(this.routeTable, host));
    // createRouter is abstract and runs during this constructor, so a subclass's own field
    // initializers have not yet run when it is called.
    this.addRouter(new ServiceInterceptor(createRouter(), 204, routeKey));
  }

  @NonNull
  public abstract ServiceManager createRouter();

  public Application getApplication() {
    return application;
  }

  /** The business's own preferences (one file a business, named by its host). */
  public PreferenceStore getPreferences() {
    // Builds a new store object on each call; every call for the same host uses the file
    // "bizcommon_" plus the host.
    return new PreferenceStore(application, "bizcommon_" + host);
  }

  public String getHost() {
    return host;
  }

  public HybridRouter getRouteTable() {
    return routeTable;
  }

  /**
   * Created on first use by any lifecycle call, count query or listener registration, with the
   * lifecycleListener passed to the constructor.
   */
  private void ensureTracker() {
    if (activityTracker == null) {
      activityTracker = new ActivityStateDispatcher(lifecycleListener);
    }
  }

  public int getStartCount() {
    ensureTracker();
    return activityTracker.getStartCount();
  }

  public boolean isActive() {
    return active;
  }

  public void onActivityStarted(Activity activity) {
    ensureTracker();
    activityTracker.onActivityStarted(activity);
  }

  public void onActivityResumed(Activity activity) {
    ensureTracker();
    activityTracker.onActivityResumed(activity);
  }

  public void onActivityPaused(Activity activity) {
    ensureTracker();
    activityTracker.onActivityPaused(activity);
  }

  public void onActivityStopped(Activity activity) {
    ensureTracker();
    activityTracker.onActivityStopped(activity);
  }

  public boolean interceptIntent(final Intent intent, final int requestCode, final Context context) throws ActivityNotFoundException {

    // Returns true as soon as one interceptor claims the intent; later interceptors are not asked.
    for (IntentInterceptor router : routers) {
      if (router.handleIntent(intent, requestCode, context)) {
        return true;
      }
    }
    return false;
  }

  public void addRouter(IntentInterceptor router) {
    // Null interceptors and ones already added (by equals) are ignored.
    if (router != null && !routers.contains(router)) {
      this.routers.add(router);
    }
  }
  public void addLifecycleListener(ActivityStateDispatcher.ActivityStateListener l) {
    ensureTracker();
    this.activityTracker.addListener(l);
  }
}

package com.bilibili.opd.app.bizcommon.context;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import app.player.HybridRouter;
import app.player.ProcessUtils;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.biliapm.ApmTaskExecutor;

/**
 * route table registration
 *
 */
public class RouterAdapter {

  private String host;
  private HybridRouter routeTable;
  private BizContext bizContext;
  private String resolveUriPrefix;
  private String scheme;

  public RouterAdapter(@Nullable HybridRouter routeTable, @Nullable BizContext bizContext, String host) {
    this.routeTable = routeTable;
    this.bizContext = bizContext;
    this.host = host;
    this.resolveUriPrefix = "action://" + this.host + "/resolve-uri/";
    // The scheme is read from the route table once, here, and every action registered later uses
    // it.
    this.scheme = routeTable.getScheme();
  }

  public void routeAsync(final Router router, final String uri) {
    ApmTaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // Runs on the APM executor, so registration happens off the caller's thread, after pending
        // routes are flushed into the table.
        RouterAdapter.this.routeTable.flushPendingRoutes();
        registerRoutes(router, uri);
      }
    });
  }

  public void registerRoutes(Router router, String uri) {
    // A null uri or one containing ':' selects the scheme-checked actions; a bare string without
    // ':' selects the host-only ones.
    if (uri == null || uri.indexOf(':') != -1) {
      registerSchemeActions(router);
    } else {
      registerHostActions(router);
    }
  }

  private void registerHostActions(Router router) {
    if (routeTable.isRouteTableEmpty() || router == null) return;
    for (final String route : routeTable.getRoutes().keySet()) {
      // One action per route key; act always returns null, and starting the activity is its only
      // effect.
      router.register("action://"+route, new Action() {

        @Override
        public Object act(RouteRequest2 params) {
          return handle(params);
        }

        public Intent handle(RouteRequest2 params) {
          Intent intent = null;
          Uri uri = params.uri;
          Context context = params.context;

          if (uri == null || context == null) {
            Log.w("kfc_routeradapter", "illegal argument, params's uri and context must be nonnull [action for " + route + "]");
          } else if (!host.equals(uri.getHost())) {
            Log.w("kfc_routeradapter", "illegal argument, params's uri is illegal  [action for " + route + "]");
          } else {
            try {
              Uri uri1 = Uri.parse(scheme + ":" + uri.getEncodedSchemeSpecificPart());
              intent = new Intent(Intent.ACTION_VIEW, uri1);
              intent.putExtras(params.extras);

              // When no interceptor claims the intent, any replacement in "outer_intercept_intent"
              // is started instead. NEW_TASK is added for an Application context, which has no
              // task of its own.
              if(!bizContext.interceptIntent(intent, -1, context)) {

                Intent interceptIntent = intent.getParcelableExtra("outer_intercept_intent");
                Intent startIntent = (null == interceptIntent) ? intent : interceptIntent;
                if (Application.class.isInstance(context)) {
                  startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(startIntent);
              }
            } catch (Exception ex) {
              // Failures while starting are logged, not thrown, so the router caller gets null
              // either way.
              Log.w("kfc_routeradapter", "[action for " + route + "] exec fail!", ex);
            }
          }
          return null;
        }
      });
    }
  }

  private void registerSchemeActions(Router router) {
    if (routeTable.isRouteTableEmpty() || router == null) return;
    for (final String route : routeTable.getRoutes().keySet()) {
      router.register("action://"+route, new Action() {

        @Override
        public Object act(RouteRequest2 params) {
          return handle(params);
        }

        public Intent handle(RouteRequest2 params) {
          final Uri uri = params.uri;
          final Context context = params.context;

          if (uri == null || context == null) {
            Log.w("kfc_routeradapter", "illegal argument, params's uri and context must be nonnull [action for " + route + "]");
          } else if (!scheme.equals(uri.getScheme()) || !host.equals(uri.getHost())) {
            Log.w("kfc_routeradapter", "illegal argument, params's uri is illegal  [action for " + route + "]");
          } else {
            try {
              Uri uri1 = Uri.parse(scheme + ":" + uri.getEncodedSchemeSpecificPart());
              Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
              intent.putExtras(params.extras);

              if (Application.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              }

              context.startActivity(intent);
            } catch (Exception ex) {
              Log.w("kfc_routeradapter", "[action for " + route + "] exec fail!", ex);
            }
          }
          return null;
        }
      });
    }
  }

  public Intent buildResolveIntent(@NonNull Context context, @NonNull Uri uri) {
    Bundle b = new Bundle();
    b.putString("uri", uri.toString());
    return (Intent) Router.getGlobal().withContext(context).withExtras(b).open(resolveUriPrefix);
  }

  public Intent buildIntentWithFallback(@NonNull Context context, @NonNull Uri uri, boolean biliOnly) {
    Bundle b = new Bundle();
    b.putString("uri", uri.toString());
    // bili_only travels as 1 or 0. The main "intent-resolver" action is tried first, and this
    // business's resolve-uri action is the fallback when it returns null.
    b.putInt("bili_only", biliOnly ? 1 : 0);
    Intent i = (Intent) Router.getGlobal().withContext(context).withExtras(b).open("action://main/intent-resolver/");
    if (i == null) {
      i = (Intent) Router.getGlobal().withContext(context).withExtras(b).open(resolveUriPrefix);
    }
    return i;
  }

  public Intent resolveIntent(RouteRequest2 params, String scheme, String host) {
    Intent intent = null;
    // Only the main process runs the interceptors; elsewhere the URI is only checked and wrapped
    // in a bare ACTION_VIEW intent, with no extras copied.
    final boolean isMainProcess = ProcessUtils.isMainProcess();
    if (isMainProcess) {
      String url = params.extras.getString("uri");
      Context context = params.context;
      if (TextUtils.isEmpty(url) || context == null) {
        Log.w("kfc_routeradapter", "illegal argument, params's uri and context must be nonnull" + "[action for " + params.uri + "]");
      } else {
        final Uri uri = Uri.parse(url);
        if (uri == null || !scheme.equals(uri.getScheme())
                                || !host.equals(uri.getHost())) {
          Log.w("kfc_routeradapter", "illegal argument, params's uri is illegal [action for " + resolveUriPrefix + "]");
        } else {
          intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.putExtras(params.extras);
          // A claimed intent yields null, as does any invalid input; an unclaimed one may be
          // swapped for the "outer_intercept_intent" replacement.
          if (!bizContext.interceptIntent(intent, -1, context)) {

            Intent okIntent = intent.getParcelableExtra("outer_intercept_intent");
            intent = (null == okIntent) ? intent : okIntent;
          }else {
            intent = null;
          }
        }
      }
    } else {
      String url = params.extras.getString("uri");
      if (TextUtils.isEmpty(url)) {
        Log.w("kfc_routeradapter", "illegal argument, params's uri must be nonnull" + "[action for " + params.uri + "]");
      } else {
        final Uri uri = Uri.parse(url);
        if (uri == null || !scheme.equals(uri.getScheme())
                                || !host.equals(uri.getHost())) {
          Log.w("kfc_routeradapter", "illegal argument, params's uri is illegal [action for " + params.uri + "]");
        } else {
          intent = new Intent(Intent.ACTION_VIEW, uri);
        }
      }
    }
    return intent;
  }
}

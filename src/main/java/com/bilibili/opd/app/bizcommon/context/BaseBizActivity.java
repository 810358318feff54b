/*
 * Base activity that reports its lifecycle to the business's BizContext and fans lifecycle events
 * out to registered LifecycleCallbacks. It lets an EventInterceptor swallow input events and
 * routes outgoing activity starts through the context's intent interceptors. Creation, resume,
 * pause and destroy are forwarded to the context, which counts them in its
 * ActivityStateDispatcher; there, destroy and not stop lowers the start count. Before a start
 * leaves the activity, its intent gets a "_from" source scheme from resolveScheme and is flagged
 * as intercepted, so it is not routed twice.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.player.ErrorReporter2;
import app.player.HandlerFactory;
import app.player.Toaster;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseBizActivity extends BaseAppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

  /**
   * Set true in onStop and false in onStart; read through isStopped.
   */
  private boolean stopped = false;
  private final Object lock = new Object();
  /**
   * Shared by every instance and never cleared, it maps an activity class name to the scheme
   * resolveScheme found in the manifest or built as a fallback.
   */
  private static final HashMap<String, String> schemeCache = new HashMap();
  /**
   * Replaced as a whole under lock on add or remove, so a loop over it never sees the list change
   * mid-iteration.
   */
  private List<LifecycleCallback> lifecycleCallbacks = new ArrayList<>();
  private List<StateListener> windowFocusListeners = new ArrayList<>();
  private EventInterceptor eventInterceptor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A null context is allowed here; onResume, onPause, onDestroy and the start methods need a
    // non-null one.
    BizContext context = getBizContext();
    if ( context != null) {
      // The dispatcher counts this as a start, so starts are counted once per creation, not once
      // per onStart.
      context.onActivityStarted(this);
    }
    synchronized (this.lock) {
      for (LifecycleCallback c : lifecycleCallbacks) {
        c.onActivityCreated(this, savedInstanceState);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    getBizContext().onActivityResumed(this);
    synchronized (this.lock) {
      for (LifecycleCallback c : lifecycleCallbacks) {
        c.onActivityResumed(this);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    stopped = false;
    synchronized (this.lock) {
      for (LifecycleCallback c : lifecycleCallbacks) {
        c.onActivityStarted(this);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    getBizContext().onActivityPaused(this);
    synchronized (this.lock) {
      for (LifecycleCallback c : lifecycleCallbacks) {
        c.onActivityPaused(this);
      }

    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    stopped = true;

    synchronized (this.lock) {
      for (LifecycleCallback c : lifecycleCallbacks) {
        c.onActivityStopped(this);
      }

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Paired with the onActivityStarted call in onCreate. Because the dispatcher's start count
    // drops only on destroy, an activity that is stopped but not destroyed still counts as
    // started.
    getBizContext().onActivityStopped(this);
    synchronized (this.lock) {
      for (LifecycleCallback c : lifecycleCallbacks) {
        c.onActivityDestroyed(this);
      }

    }

    // Posts, with a 500 ms delay argument, a task that asks Toaster to show its fallback for the
    // application; any exception is reported rather than thrown from the task.
    HandlerFactory.postDelayed(0, () -> {
      try
      {
        Toaster.showFallbackIfBlocked(getBizContext().getApplication());
      } catch (Exception ex)
      {
        ErrorReporter2.report(ex);
      }
    }, 500L);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    synchronized (this.lock) {
      for (LifecycleCallback c : lifecycleCallbacks) {
        c.onActivityResult(this, requestCode, resultCode, data);
      }
    }
  }


  public boolean isStopped() {
    return stopped;
  }

  public abstract BizContext getBizContext();

  public void setEventInterceptor(EventInterceptor h) {
    eventInterceptor = h;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent e) {
    // Each dispatch method below gives the interceptor the first look; a true return consumes the
    // event, and the superclass never sees it.
    if (eventInterceptor != null && eventInterceptor.onKeyEvent(e)) {
      return true;
    }
    return super.dispatchKeyEvent(e);
  }

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent ev) {
    if (eventInterceptor != null && eventInterceptor.onGenericMotionEvent(ev)) {
      return true;
    }
    return super.dispatchGenericMotionEvent(ev);
  }

  @Override
  public boolean dispatchKeyShortcutEvent(KeyEvent e) {
    if (eventInterceptor != null && eventInterceptor.onKeyShortcutEvent(e)) {
      return true;
    }
    return super.dispatchKeyShortcutEvent(e);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (eventInterceptor != null && eventInterceptor.onTouchEvent(ev)) {
      return true;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean dispatchTrackballEvent(MotionEvent ev) {
    if (eventInterceptor != null && eventInterceptor.onTrackballEvent(ev)) {
      return true;
    }
    return super.dispatchTrackballEvent(ev);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (eventInterceptor != null && eventInterceptor.onKeyDown(keyCode, event)) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Unlike lifecycle callbacks, these listeners are added without a lock or duplicate check and
   * cannot be removed.
   */
  public void addWindowFocusListener(StateListener listener) {
    if (windowFocusListeners != null) {
      windowFocusListeners.add(listener);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Listeners hear the focus change before the superclass handles it.
    if (windowFocusListeners != null) {
      for (StateListener f : windowFocusListeners) {
        f.onStateChanged(hasFocus);
      }
    }
    super.onWindowFocusChanged(hasFocus);
  }


  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    // The flag marks an intent already routed once, so it goes straight to the framework without a
    // new "_from" or a second interception pass.
    boolean hasInterceptFlag = intent.getBooleanExtra("flag_activitystart_intercepted", false);
    Intent intent2;


    if (hasInterceptFlag) {
      intent2 = intent;
    } else {
      intent.putExtra("_from", resolveScheme(this, this.getClass().getName()));

      // A true result means an interceptor handled the start itself, so nothing is launched here.
      boolean consumed = getBizContext().interceptIntent(intent, requestCode, this);
      if (consumed) {
        return;
      }
      // An interceptor can hand back a replacement intent in this extra. It is launched instead of
      // the original, and the flag goes on whichever intent is launched.
      intent2 = intent.getParcelableExtra("outer_intercept_intent");
      if (intent2 == null) {
        intent2 = intent;
      }

      intent2.putExtra("flag_activitystart_intercepted", true);
    }

    try {
      super.startActivityForResult(intent2, requestCode);
    } catch (Exception e) {
      // When the failed intent carries "_mmessage_appPackage", a new ActivityNotFoundException
      // without the original cause is thrown. Other failures for ACTION_CALL_BUTTON are reported
      // and swallowed, and everything else is rethrown.
      if (e instanceof ActivityNotFoundException) {
        String targetPackage = intent2.getStringExtra("_mmessage_appPackage");
        if (targetPackage != null) {
          throw new ActivityNotFoundException();
        }
      }
      String action = intent2.getAction();
      if (action != null && action.equals(Intent.ACTION_CALL_BUTTON)) {
        ErrorReporter2.report(e);
      } else {
        throw e;
      }
    }
  }

  @Override
  public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
    // Same routing and failure handling as startActivityForResult, for starts made on behalf of a
    // fragment.
    boolean hasInterceptFlag = intent.getBooleanExtra("flag_activitystart_intercepted", false);
    Intent intent2;


    if (hasInterceptFlag) {
      intent2 = intent;
    } else {
      intent.putExtra("_from", resolveScheme(this, this.getClass().getName()));

      boolean consumed = getBizContext().interceptIntent(intent, requestCode, this);
      if (consumed) {
        return;
      }
      intent2 = intent.getParcelableExtra("outer_intercept_intent");
      if (intent2 == null) {
        intent2 = intent;
      }

      intent2.putExtra("flag_activitystart_intercepted", true);
    }

    try {
      super.startActivityFromFragment(fragment, intent2, requestCode, options);
    } catch (Exception e) {
      if (e instanceof ActivityNotFoundException) {
        String targetPackage = intent2.getStringExtra("_mmessage_appPackage");
        if (targetPackage != null) {
          throw new ActivityNotFoundException();
        }
      }
      String action = intent2.getAction();
      if (action != null && action.equals(Intent.ACTION_CALL_BUTTON)) {
        ErrorReporter2.report(e);
      } else {
        throw e;
      }
    }
  }

  public void startUri(String uri) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
  }

  protected static String resolveScheme(Activity activity, String activityName) {

    if (activity == null) {
      return "";
    }

    String scheme = null;
    // The launch intent's data is used as is and is not put in the cache.
    if (activity.getIntent() != null && activity.getIntent().getDataString() != null) {
      scheme = activity.getIntent().getDataString();
    } else if (schemeCache.containsKey(activityName)) {
      scheme = (String) schemeCache.get(activityName);
    } else {
      XmlResourceParser xml = null;
      try {
        AssetManager am = activity.createPackageContext(activity.getPackageName(), 0).getAssets();
        xml = am.openXmlResourceParser("AndroidManifest.xml");
        String group = null;
        boolean isIntentFilter = false;
        int eventType = xml.getEventType();

        scan:
        while (true) {
          // Event types follow XmlPullParser: 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
          // group holds the enclosing activity's name, and isIntentFilter tracks whether the
          // parser is inside an intent-filter.
          switch (eventType) {
            case 1:
              break scan;
            case 2:
              if (isIntentFilter && activityName.equals(group) && xml.getName().equals("data")) {
                String curScheme = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "scheme");
                String host = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "host");
                //过滤 http 和 https 的 scheme
                if (curScheme != null && host != null && !curScheme.startsWith("http")) {
                  scheme = curScheme + "://" + host;
                  break scan;
                }
              }

              if (xml.getName().equals("activity")) {
                group = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                // Relative manifest names such as ".Detail" get the package name prefixed, so they
                // compare equal to getClass().getName().
                if (group != null && group.startsWith(".")) {
                  group = activity.getPackageName() + group;
                }
              }

              if (xml.getName().equals("intent-filter")) {
                isIntentFilter = true;
              }
              break;
            case 3:
              if (xml.getName().equals("activity")) {
                group = null;
              }

              if (xml.getName().equals("intent-filter")) {
                isIntentFilter = false;
              }
          }

          eventType = xml.nextToken();
        }
      } catch (Exception ignored) {
      } finally {
        if (xml != null) {
          xml.close();
        }
      }

      if (scheme == null) {
        scheme = "class://" + activityName;
      }

      schemeCache.put(activityName, scheme);
    }

    return scheme;
  }


  /**
   * Copy-on-write under lock; a null or already-present callback is ignored.
   */
  public void addLifecycleCallback(LifecycleCallback lifecycleCallback) {
    if (lifecycleCallback != null) {
      synchronized(this.lock) {
        List<LifecycleCallback> hodler = new ArrayList<>(this.lifecycleCallbacks);
        if (!hodler.contains(lifecycleCallback)) {
          hodler.add(lifecycleCallback);
          this.lifecycleCallbacks = hodler;
        }
      }
    }
  }

  /**
   * Copies the list, removes the callback and swaps in the copy only when the callback is present;
   * null is ignored.
   */
  public void removeLifecycleCallback(LifecycleCallback lifecycleCallback) {
    if (lifecycleCallback != null) {
      synchronized(this.lock) {
        List<LifecycleCallback> hodler = new ArrayList<>(this.lifecycleCallbacks);
        if (hodler.contains(lifecycleCallback)) {
          hodler.remove(lifecycleCallback);
          this.lifecycleCallbacks = hodler;
        }
      }
    }
  }
}

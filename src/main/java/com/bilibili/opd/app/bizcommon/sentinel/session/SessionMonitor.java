/*
 * Tracks session use and failures for one module by wiring a SessionTracker to activity lifecycle,
 * sentinel events and the default uncaught-exception handler. Each tracker is also stored, softly
 * referenced, in a static map keyed by the callbacks class name, so
 * ChildProcessSessionBroadcastReceiver can find it. In the main process, events call the tracker
 * directly; in a child process they are broadcast with that class name instead. start must be
 * called after construction, and it does nothing when the sentinel is disabled.
 */
package com.bilibili.opd.app.bizcommon.sentinel.session;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.bilibili.opd.app.bizcommon.context.ActivityStateDispatcher;
import com.bilibili.opd.app.bizcommon.context.AppContext;
import com.bilibili.opd.app.sentinel.SentinelClient;
import com.bilibili.opd.app.sentinel.SentinelEvent;
import com.bilibili.opd.app.sentinel.SentinelEventHandler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * session监控
 */
public class SessionMonitor {

  /**
   * Soft references let an entry disappear once no monitor holds its tracker; getTracker then
   * returns null.
   */
  private static Map<String, SoftReference<SessionTracker>> sessions = new HashMap<>();

  public static SessionTracker getTracker(String key) {
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    SoftReference<SessionTracker> sessionTrackerSoftRef = sessions.get(key);
    return sessionTrackerSoftRef == null ? null : sessionTrackerSoftRef.get();
  }

  private String[] crashKeywords;
  private SessionTracker tracker;
  private volatile boolean foreground;
  private boolean mainProcess;
  private boolean started;
  private String moduleName;
  private String moduleClassName;

  private boolean enabled;
  private AppContext context;

  /**
   * session监控 注意 新开一个进程应该新开一个SessionMonitor，而且需要注册ChildProcessSessionBroadcastReceiver，否则无效
   *
   * @param context       应用context
   * @param moduleName    模块名字，开启新的进程的话需要加上进程名
   * @param crashKeywords 需要检测的异常的包名、类名、或者异常信息
   */
  public SessionMonitor(@NonNull AppContext context, String moduleName, String... crashKeywords) {
    // Both values are required: the callbacks class name keys the map and the preferences, and the
    // module name decides the process mode in start.
    if (context.getCallbacks() == null || TextUtils.isEmpty(moduleName)) {
      throw new IllegalArgumentException();
    }
    SentinelClient sentinelConfig = context.createRouter().getSentinel();
    this.enabled = sentinelConfig.isEnabled();
    this.tracker = new SessionTracker(context, sentinelConfig);
    this.moduleName = moduleName;
    this.context = context;
    this.crashKeywords = crashKeywords;
    moduleClassName = context.getCallbacks().getClass().getName();
    // A second monitor with the same callbacks class replaces the earlier map entry.
    sessions.put(moduleClassName, new SoftReference<SessionTracker>(tracker));
  }

  public void start() {
    if (!enabled) {
      return;
    }
    // The started flag makes repeated calls install the listener and handlers only once.
    if (started) {
      return;
    }
    started = true;
    // A colon marks a child-process name: "music" counts as the main process, "music:player" does
    // not.
    mainProcess = (moduleName != null && moduleName.indexOf(':') == -1);
    context.addLifecycleListener(new ActivityStateDispatcher.ActivityStateListener() {
      @Override public void onActivityStarted(Activity activity) {
      }

      @Override public void onActivityResumed(Activity activity) {
        // The crash handler may read this on any thread; the field is volatile.
        foreground = true;
        if (mainProcess) {
          tracker.onResume();
        } else {
          sendAction("resume");
        }
      }

      @Override public void onActivityPaused(Activity activity) {
        foreground = false;
        if (mainProcess) {
          tracker.onPause();
        } else {
          sendAction("pause");
        }
      }

      @Override public void onActivityStopped(Activity activity) {

      }

      @Override public void onFirstStart() {

      }

      @Override public void onLastStop() {

      }

      @Override public void onFirstResume() {

      }

      @Override public void onBackground() {

      }
    });
    installHandlers();
  }

  private void installHandlers() {
    // sentinel handler
    context.createRouter().getSentinel().addEventHandler(new SentinelEventHandler() {
      @Override protected boolean handle(@NonNull SentinelEvent event) {
        if (event.containsType(8)) {
          if (mainProcess) {
            tracker.onError();
          } else {
            sendAction("error");
          }
        }
        return false;
      }
    });

    // uncaughtException handler
    final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override public void uncaughtException(Thread t, Throwable e) {
        try {
          // A crash is counted while an activity is resumed, or in the background when it matches
          // a keyword.
          if (foreground || matchesCrash(e)) {
            if (mainProcess) {
              tracker.onCrash();
            } else {
              sendAction("crash");
            }
          }
        } catch (Throwable throwable) {
          ErrorReporter2.report(throwable);
        } finally {
          handler.uncaughtException(t, e);
        }
      }
    });
  }

  /**
   * A keyword matches when it occurs in the exception message or starts the class name of any
   * frame in the exception's own stack trace; causes are not checked. With keyword
   * "com.example.player", a frame in "com.example.player.Engine" matches. Null or empty keywords,
   * or a null exception, give false.
   */
  private boolean matchesCrash(Throwable e) {
    boolean matches = false;
    if (crashKeywords == null || crashKeywords.length == 0) {
      return false;
    }
    if (e == null) {
      return false;
    }
    for (String keyword : crashKeywords) {
      if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains(keyword)) {
        matches = true;
        break;
      }
      StackTraceElement[] elements = e.getStackTrace();
      if (elements != null) {
        for (StackTraceElement stackTraceElement : elements) {
          if (stackTraceElement.getClassName().startsWith(keyword)) {
            matches = true;
            break;
          }
        }
      }
      if (matches) {
        break;
      }
    }
    return matches;
  }

  /**
   * The moduleName extra carries the callbacks class name, which is the key the receiver passes to
   * getTracker.
   */
  private void sendAction(String action) {
    Intent intent = new Intent("com.bilibili.opd.sentinel.module.session");
    intent.putExtra("action", action);
    intent.putExtra("moduleName", moduleClassName);
    this.context.getApplication().sendBroadcast(intent);
  }
}

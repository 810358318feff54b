/*
 * Measures how long a module stays in the foreground per session and reports it through
 * SentinelClient. Resume and pause add up use time, which is saved to SharedPreferences with the
 * launch time so it outlives the process. The next new session reports the stored totals, then
 * resets; a session ends when a resume comes 30 seconds or more after the last pause. onError
 * reports the error-free time once per session and flags the stored session so reportLastSession
 * skips that event. A clock going backwards resets and disables tracking.
 */
package com.bilibili.opd.app.bizcommon.sentinel.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.player.ErrorReporter2;

import com.bilibili.opd.app.bizcommon.context.AppContext;
import com.bilibili.opd.app.sentinel.SentinelClient;

class SessionTracker {

  public SharedPreferences preferences;

  private long totalUseDuration;
  private long lastStopTime;
  private long launchTime;
  private boolean resumed;
  private long resumeTime;
  private long errorDuration;

  private boolean enabled;

  private SentinelClient config;

  public SessionTracker(AppContext context, SentinelClient sentinelClient) {
    String preferenceName = context.getCallbacks().getClass().getName() + "_app_sentinel";
    preferences = context.getApplication().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    this.config = sentinelClient;
    enabled = sentinelClient.isEnabled();
  }

  public void onResume() {
    if (!enabled) {
      return;
    }
    if (!resumed) {
      // reportLastSession must run before resetSession, which zeroes the stored duration it reads.
      if (isNewSession()) {
        if (config.isDebug()) {
          Log.d("SENTINEL_SESSION", "session expired");
        }
        reportLastSession();
        resetSession();
      }
      resumed = true;
      resumeTime = System.currentTimeMillis();
      if (config.isDebug()) {
        Log.d("SENTINEL_SESSION", "session resume:" + resumeTime);
      }
    }
  }

  public void onPause() {
    if (!enabled) {
      return;
    }
    if (!resumed) {
      return;
    }
    resumed = false;
    long currentUsed = 0;
    try {
      // Zero means there has been no resume since the last reset; returning here also skips the
      // debug log.
      if (resumeTime == 0) {
        return;
      }
      lastStopTime = System.currentTimeMillis();
      // E.g. resumed at 1000 and paused at 4000 adds 3000 to the total, which is saved at once.
      currentUsed = lastStopTime - resumeTime;
      if (currentUsed < 0) { // time invalid
        resetSession();
        enabled = false;  // reset and disabled
        return;
      }
      totalUseDuration += currentUsed;
      preferences.edit()
          .putLong("lastSessionDuration", totalUseDuration)
          .putLong("lastSessionLaunch", launchTime)
          .apply();
    } catch (Throwable throwable) {
      ErrorReporter2.report(throwable);
    }
    if (config.isDebug()) {
      Log.d("SENTINEL_SESSION", "session paused curUse:" + currentUsed + " totalUse:" + totalUseDuration);
    }
  }

  /**
   * Clears the stored values as well, so reportLastSession finds nothing to report for this
   * session.
   */
  public void resetSession() {
    totalUseDuration = 0;
    launchTime = System.currentTimeMillis();
    errorDuration = 0;
    resumeTime = 0;
    lastStopTime = 0;
    resumed = false;
    try {
      preferences.edit()
          .putBoolean("lastSessionError", false)
          .putLong("lastSessionDuration", 0)
          .putLong("lastSessionLaunch", 0)
          .apply();
    } catch (Throwable tr) {
      ErrorReporter2.report(tr);
    }
    if (config.isDebug()) {
      Log.d("SENTINEL_SESSION", "session reset");
    }
  }

  public void onError() {
    if (!enabled) {
      return;
    }
    // errorDuration stays set until resetSession, so only the first error per session is reported.
    if (errorDuration > 0) {
      return;
    }
    if (resumeTime <= 0 || totalUseDuration < 0) {
      resetSession();
      enabled = false; // reset and disabled
      return;
    }
    try {
      if (resumed && resumeTime > 0) {
        // E.g. a total of 5000, resumed at 10000, with the error at 12000, gives 7000.
        errorDuration = totalUseDuration + System.currentTimeMillis() - resumeTime;
      } else {
        errorDuration = totalUseDuration;
      }
      config.newEvent("session", "noErrorDuration")
          .duration(errorDuration)
          .putExtraString("launch", "" + launchTime)
          .whiteList()
          .report();
      preferences.edit().putBoolean("lastSessionError", true).apply();

    } catch (Throwable throwable) {
      ErrorReporter2.report(throwable);
    }
    if (config.isDebug()) {
      Log.d("SENTINEL_SESSION", "session error errorDuration:" + errorDuration);
    }
  }

  public void onCrash() {
    if (!enabled) {
      return;
    }
    if (config.isDebug()) {
      Log.d("SENTINEL_SESSION", "session crashed");
    }
    // onError reports first; then resetSession zeroes the stored duration, so reportLastSession
    // does not report a crashed session again.
    onError();
    resetSession();
  }

  private boolean isNewSession() {
    if (resumed) {
      return false;
    }
    // E.g. paused at t and resumed at t+20000 continues the session, while t+45000 starts a new
    // one; a lastStopTime of 0 also starts one.
    if (lastStopTime != 0 && System.currentTimeMillis() - lastStopTime < 30000) {
      return false;
    }
    return true;
  }

  public void reportLastSession() {
    if (!enabled) {
      return;
    }
    try {
      long lastSessionDuration = preferences.getLong("lastSessionDuration", 0);
      long lastSessionLaunch = preferences.getLong("lastSessionLaunch", 0);
      boolean lastSessionError = preferences.getBoolean("lastSessionError", false);
      // Both values must be positive, so the zeros written by resetSession mean nothing is sent.
      if (lastSessionDuration > 0 && lastSessionLaunch > 0) {
        config.newEvent("session", "useDuration")
            .duration(lastSessionDuration)
            .putExtraString("launch", "" + lastSessionLaunch)
            .whiteList()
            .report();
        if (!lastSessionError) {
          config.newEvent("session", "noErrorDuration")
              .duration(lastSessionDuration)
              .putExtraString("launch", "" + lastSessionLaunch)
              .whiteList()
              .report();
          if (config.isDebug()) {
            Log.d("SENTINEL_SESSION", "session reported last noError duration:" + lastSessionDuration);
          }
        }
        if (config.isDebug()) {

          Log.d("SENTINEL_SESSION", "session reported last session duration:" + lastSessionDuration);
        }
      }
    } catch (Throwable tr) {
      ErrorReporter2.report(tr);
    }
  }
}

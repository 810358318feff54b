/*
 * Process-wide sleep timer. startTimer records a duration in minutes and an elapsed-realtime
 * start, and a self-reposting task checks every 5 seconds whether the time is up, then broadcasts
 * "sleep_mode_on_time" locally and stops. While a run is active an activity-count listener is
 * registered, which can stop the timer after a long background stretch unless continuation in the
 * background is allowed. All state lives on the lazily created singleton, and every task goes
 * through the handler from HandlerFactory.getHandler(0).
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.bilibili.base.AppHolder;
import tv.danmaku.bili.proc.ActivityLifecycleDispatcher;
import tv.danmaku.bili.proc.ActivityLifecycleDispatcher.ActivityCountListener;

public class SleepModeTimer {
  private static SleepModeTimer instance;
  private ActivityCountListener foregroundListener;
  private boolean continueInBackground;
  private Runnable tickTask;
  /**
   * Elapsed-realtime mark taken when the started-activity count dropped to zero; 0 means no
   * background stretch is being measured.
   */
  private long backgroundSince = 0L;
  private long durationMinutes = 0L;
  /**
   * Elapsed realtime when the current run began; SystemClock.elapsedRealtime keeps counting
   * through deep sleep and ignores wall-clock changes.
   */
  private long startElapsed = 0L;

  private SleepModeTimer() {
    tickTask = new Runnable() {
      @Override
      public void run() {
        if (SleepModeTimer.this.isRunning()) {
          // Once the time is up, duration 0 makes the repost below a last tick, because the next
          // run sees isRunning false and posts nothing more.
          if (SleepModeTimer.this.getRemainingMillis() <= 0) {
            SleepModeTimer.this.notifySleepTimeUp();
            SleepModeTimer.this.durationMinutes = 0L;
            SleepModeTimer.this.updateForegroundListener();
          }
          SleepModeTimer.this.postTask(this, 5000);
        }
      }
    };
  }

  public static SleepModeTimer getInstance() {
    if (instance == null) {
      instance = new SleepModeTimer();
    }
    return instance;
  }

  /**
   * A positive duration restarts the count from now and runs a tick at once; zero or negative
   * stops the timer, drops pending ticks and, through updateForegroundListener, unregisters the
   * listener.
   */
  void startTimer(long durationMinutes) {
    this.durationMinutes = durationMinutes;
    if (durationMinutes > 0) {
      this.startElapsed = SleepModeTimer.this.getElapsedRealtime();
      this.postTask(this.tickTask, 0);
    } else {
      this.startElapsed = 0;
      this.cancelTask(this.tickTask);
    }
    this.updateForegroundListener();
  }

  long getRemainingMillis() {
    // The int literal 0x80000000 is Integer.MIN_VALUE, so a stopped timer reports a large negative
    // remaining time.
    long m_remain = 0x80000000;
    if (this.durationMinutes <= 0) {
      return m_remain;
    }
    long nowElapsed = SleepModeTimer.this.getElapsedRealtime();
    // Example: 30 minutes is 1,800,000 ms; 600,000 ms after the start this returns 1,200,000, and
    // it goes negative once the duration has passed.
    m_remain = (this.durationMinutes * 60 * 1000) - (nowElapsed - this.startElapsed);
    return m_remain;
  }

  long getDurationMinutes() {
    return this.durationMinutes;
  }

  boolean isRunning() {
    return this.durationMinutes > 0;
  }

  void setContinueInBackground(boolean continueInBackground) {
    this.continueInBackground = continueInBackground;
  }

  private void notifySleepTimeUp() {
    LocalBroadcastManager.getInstance(AppHolder.getApplication().getApplicationContext()).sendBroadcast(new Intent("sleep_mode_on_time"));
  }

  private long getElapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }

  private void postTask(Runnable runnable, long delayMillis) {
    if (delayMillis <= 0) {
      HandlerFactory.getHandler(0).post(runnable);
    } else {
      HandlerFactory.getHandler(0).postDelayed(runnable, delayMillis);
    }
  }

  private void cancelTask(Runnable runnable) {
    HandlerFactory.getHandler(0).removeCallbacks(runnable);
  }

  private void updateForegroundListener() {
    if (this.foregroundListener == null) {
      this.foregroundListener = new ActivityLifecycleDispatcher.ActivityCountListener() {
        @Override
        public void onCreatedCountChanged(Activity activity, int oldCreatedCount, int createdCount) {
        }

        @Override
        public void onStartedCountChanged(Activity activity, int oldStartedCount, int startedCount) {
          if (startedCount == 0) {
            // No started activity remains, so the moment the app went to the background is noted.
            SleepModeTimer.this.backgroundSince = SleepModeTimer.this.getElapsedRealtime();
          } else {
            // stop the timer after more than two minutes in background, unless allowed to continue
            if (SleepModeTimer.this.backgroundSince > 0) {
              long nowElapsed = SleepModeTimer.this.getElapsedRealtime();
              if ((nowElapsed - SleepModeTimer.this.backgroundSince) > 120000) {
                if (!SleepModeTimer.this.continueInBackground) {
                  // The stop is posted with a 1000 ms delay and goes through startTimer(0), which
                  // cancels ticks and unregisters this listener.
                  SleepModeTimer.this.postTask(new Runnable() {
                    @Override
                    public void run() {
                      SleepModeTimer.this.startTimer(0);
                    }
                  }, 1000);
                }
              }
            }
            // Cleared on every return to the foreground so each background stretch is measured
            // from its own start.
            SleepModeTimer.this.backgroundSince = 0L;
          }
        }
      };
    }
    // The listener object is created once and reused; it is registered only while a run is active,
    // so background time is tracked only then.
    if (this.isRunning()) {
      ActivityLifecycleDispatcher.addActivityListener(this.foregroundListener);
    } else {
      ActivityLifecycleDispatcher.removeActivityListener(this.foregroundListener);
    }
  }
}

/*
 * Counts activity starts and resumes to turn per-activity lifecycle calls into app-level events:
 * first start, first resume, last stop and background. Start and resume calls update startCount
 * and stopCount at once. Pause and stop calls post messages to a main-looper handler, so the
 * decrements and the onLastStop and onBackground events run later on the main thread. Every event
 * goes first to the single ForegroundCallback and then to each registered ActivityStateListener;
 * the listener list is read and replaced under lock.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityStateDispatcher {

  public interface ForegroundCallback {
    void onFirstStart();
    void onLastStop();
    void onFirstResume();
    void onBackground();
  }

  public interface ActivityStateListener {
    void onFirstStart();
    void onLastStop();
    void onFirstResume();
    void onBackground();
    void onActivityStarted(Activity activity);
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
    void onActivityStopped(Activity activity);
  }

  private WeakReference<Activity> activityRef;
  protected Handler handler;
  /**
   * Incremented by onActivityStarted and decremented by message 1, which onActivityStopped posts;
   * onLastStop fires when it returns to zero.
   */
  private int startCount;
  /**
   * Despite the name, this is incremented by onActivityResumed and decremented only by the delayed
   * message 3 that a pause can schedule.
   */
  private int stopCount;
  private ForegroundCallback callback;
  private List<ActivityStateListener> listeners = new ArrayList<>();
  private final Object lock = new Object();

  public ActivityStateDispatcher(ForegroundCallback callback) {
    this.callback = callback;
  }

  public int getStartCount() {
    return startCount;
  }

  public void onActivityStarted(Activity activity) {
    // The post-increment compares the old value, so only the 0 to 1 transition fires first-start.
    // Listeners get onFirstStart only when a callback was supplied, since both share this check.
    if (startCount++ == 0 && callback != null) {
      callback.onFirstStart();
      synchronized (lock) {
        for (ActivityStateListener l : listeners) {
          l.onFirstStart();
        }
      }
    }
    activityRef = new WeakReference<>(activity);
    synchronized (lock) {
      for (ActivityStateListener l : listeners) {
        l.onActivityStarted(activity);
      }
    }
  }

  public void onActivityResumed(Activity activity) {
    if (stopCount++ == 0 && callback != null) {
      callback.onFirstResume();
      synchronized (lock) {
        for (ActivityStateListener l : listeners) {
          l.onFirstResume();
        }
      }
    }
    activityRef = new WeakReference<>(activity);
    synchronized (lock) {
      for (ActivityStateListener l : listeners) {
        l.onActivityResumed(activity);
      }
    }
  }

  public void onActivityPaused(Activity activity) {
    ensureHandler();
    // Posted rather than handled inline, so the counters are read on the main thread after any
    // start or resume that reaches the queue first.
    handler.sendEmptyMessage(2);
    synchronized (lock) {
      for (ActivityStateListener l : listeners) {
        l.onActivityPaused(activity);
      }
    }
  }

  public void onActivityStopped(Activity activity) {
    ensureHandler();
    handler.sendEmptyMessage(1);
    synchronized (lock) {
      for (ActivityStateListener l : listeners) {
        l.onActivityStopped(activity);
      }
    }
  }

  /**
   * Creates the main-looper handler on the first pause or stop; it holds the message logic that
   * reads and lowers both counters.
   */
  private void ensureHandler() {
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 2:
              // Example: one activity started and resumed gives startCount 1 and stopCount 1, so a
              // pause schedules message 3. After 500 ms stopCount drops to 0 and onBackground
              // fires. If another activity resumed in between, stopCount only falls from 2 to 1
              // and nothing fires. Immediate background happens only when no resume is counted.
              if (startCount > 0 && stopCount == 0 && callback != null) {
                callback.onBackground();
                synchronized (lock) {
                  for (ActivityStateListener l : listeners) {
                    l.onBackground();
                  }
                }
              } else {
                sendEmptyMessageDelayed(3, 500);
              }
              break;
            case 3:
              if (--stopCount == 0 && callback != null) {
                callback.onBackground();
                synchronized (lock) {
                  for (ActivityStateListener l : listeners) {
                    l.onBackground();
                  }
                }
              }
              break;
            case 1:
              if (--startCount == 0 && callback != null) {
                callback.onLastStop();
                synchronized (lock) {
                  for (ActivityStateListener l : listeners) {
                    l.onLastStop();
                  }
                }
              }
              break;
          }
        }
      };
    }
  }


  /**
   * Listeners cannot be removed, and duplicates are kept, so a listener added twice is notified
   * twice.
   */
  public void addListener(ActivityStateListener l) {
    synchronized (lock) {
      // copy-on-write update of the listener list
      List<ActivityStateListener> list = new ArrayList<>(listeners);
      list.add(l);
      listeners = list;
    }
  }

}

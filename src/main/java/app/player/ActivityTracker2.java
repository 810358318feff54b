/*
 * Tracks every Activity lifecycle change in the app once init registers a single tracker with the
 * Application. Three counters (created, started, resumed) move up or down in the matching
 * callbacks, and each change is published on a static PublishSubject as an ActivityEvent holding
 * the counts before and after. The started counter also drives a BehaviorSubject: each start
 * pushes true, and false follows once the count drops to zero or below. Both subjects are static
 * and created on first use, so observers can subscribe before init. init must run before
 * getInstance or isForeground.
 */
package app.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Tracking application-wide Activity-related lifecycle events.
 */
public final class ActivityTracker2 implements Application.ActivityLifecycleCallbacks {
    public static class ActivityEvent {
        /**
         * Set by the callbacks below: 2 for create and destroy, 0 for start and stop, 1 for resume
         * and pause.
         */
        public final int type;
        public final WeakReference<Activity> activity;
        /**
         * Both counts refer to the counter for this event's type. For example, pausing the only
         * resumed activity gives previousCount 1 and count 0.
         */
        public final int previousCount;
        public final int count;
        /** 1 when the counter grew (create, start, resume), 0 when it fell. */
        public final int state;

        ActivityEvent(int type, WeakReference<Activity> activity, int previousCount, int newCount) {
            this.type = type;
            this.activity = activity;
            this.previousCount = previousCount;
            this.count = newCount;
            this.state = newCount > previousCount ? 1 : 0;
        }
    }

    /**
     * Replaced on every init call; the subjects below are independent of it.
     */
    private static ActivityTracker2 instance;
    private static PublishSubject<ActivityEvent> activitySubject;
    private static BehaviorSubject<Boolean> foregroundSubject;

    /**
     * Created on first use, whether by a subscriber or by the first lifecycle callback.
     */
    private static PublishSubject<ActivityEvent> getActivitySubject() {
        if (activitySubject == null) {
            activitySubject = PublishSubject.create();
        }
        return activitySubject;
    }

    /**
     * A BehaviorSubject replays its latest value to new subscribers, but it holds no value until
     * the first start or final stop.
     */
    private static BehaviorSubject<Boolean> getForegroundSubject() {
        if (foregroundSubject == null) {
            foregroundSubject = BehaviorSubject.create();
        }
        return foregroundSubject;
    }

    /**
     * Held weakly so the tracker never keeps an Activity alive. The field itself is never null;
     * only get() can return null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private int aliveCount;   // Count the number of activities the 'onCreate' event
    private int startedCount; // Count the number of activities the 'onStart' event
    private int resumedCount; // Count the number of activities the 'onResume' event

    private ActivityTracker2() {
    }

    /**
     * Counters start at zero, so activities created before this call are not counted.
     */
    static void init(Context applicationContext) {
        instance = new ActivityTracker2();
        ((Application) applicationContext.getApplicationContext())
                .registerActivityLifecycleCallbacks(instance);
    }

    public static ActivityTracker2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("you should init MainAppLifecycle first!");
        }
        return instance;
    }

    /**
     * True while at least one activity has started and not yet stopped.
     */
    public static boolean isForeground() {
        return instance.startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        aliveCount += 1;
        getActivitySubject().onNext(new ActivityEvent(2, new WeakReference<>(activity), aliveCount - 1, aliveCount));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount += 1;
        getActivitySubject().onNext(new ActivityEvent(0, new WeakReference<>(activity), startedCount - 1, startedCount));
        // Pushed on every start, not just the first; observeForeground drops the repeats.
        getForegroundSubject().onNext(true);
     }

    @Override
    public void onActivityResumed(Activity activity) {
        // The most recently resumed activity wins, even if another one is still resumed.
        currentActivity = new WeakReference<>(activity);
        resumedCount += 1;
        getActivitySubject().onNext(new ActivityEvent(1, new WeakReference<>(activity), resumedCount - 1, resumedCount));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (null != currentActivity.get()) {
            if (currentActivity.get() == activity) {
                //如果pause的时候这个值是当前activity，清空当前activity，如果不是则是新的resume的activity不能清空
                currentActivity = new WeakReference<Activity>(null);
            }
        }
        // The counter drops on every pause, whether or not the reference above was cleared.
        resumedCount -= 1;
        getActivitySubject().onNext(new ActivityEvent(1, new WeakReference<>(activity), resumedCount + 1, resumedCount));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount -= 1;
        getActivitySubject().onNext(new ActivityEvent(0, new WeakReference<>(activity), startedCount + 1, startedCount));
        // Uses <= so a count that falls below zero still reports background.
        if (startedCount <= 0) {
            getForegroundSubject().onNext(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        aliveCount -= 1;
        getActivitySubject().onNext(new ActivityEvent(2, new WeakReference<>(activity), aliveCount + 1, aliveCount));
    }

    /**
     * asObservable hides the subject, so callers can only subscribe, not emit.
     */
    public static Observable<ActivityEvent> observeActivities() {
        return getActivitySubject().asObservable();
    }

    public static Observable<Boolean> observeForeground() {
        // distinctUntilChanged turns repeated true values from several starts into one transition.
        return getForegroundSubject().asObservable().distinctUntilChanged();
    }

    /**
     * get() yields null after the current activity pauses or is collected.
     */
    public WeakReference<Activity> getCurrentActivity() {
        return currentActivity;
    }
}

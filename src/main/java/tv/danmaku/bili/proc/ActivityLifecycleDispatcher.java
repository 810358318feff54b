/*
 * Receives activity lifecycle callbacks and turns them into two kinds of count-change events. The
 * first kind uses created and started counts kept in this object and goes to ActivityCountListener
 * instances. The second kind uses counts returned by ActivityStateManager's record calls and goes
 * to IpcActivityListener instances. Resume and pause also push and pop the activity on
 * ActivityStack. Both listener lists are static, so every dispatcher instance notifies the same
 * registered listeners, and registration ignores duplicates.
 */
package tv.danmaku.bili.proc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ActivityStack;

import com.bilibili.base.ipc.ActivityStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities between onActivityStarted and onActivityStopped as seen by this
     * instance; listeners see it only as the origin and dest arguments.
     */
    private int startedCount;
    private int createdCount;
    /**
     * Holds the last total returned by ActivityStateManager rather than a count kept here; the
     * origin handed to listeners is derived from it as the total minus one on start, or plus one
     * on stop.
     */
    private int ipcStartedCount;
    private int ipcCreatedCount;
    
    static List<ActivityCountListener> activityListeners = Collections.synchronizedList(new ArrayList<>());
    static List<IpcActivityListener> ipcListeners = Collections.synchronizedList(new ArrayList<>());
    
    public interface IpcActivityListener {
        void onIpcStartedCountChanged(Activity activity, int originCount, int destCount);

        void onIpcCreatedCountChanged(Activity activity, int originCount, int destCount);
    }

    public interface ActivityCountListener {
        void onStartedCountChanged(Activity activity, int originCount, int destCount);

        void onCreatedCountChanged(Activity activity, int originCount, int destCount);
    }

    /**
     * Package-private, so only code in this package, such as WebAppProc, can create a dispatcher.
     */
    ActivityLifecycleDispatcher() {
        // hide ctor
    }

    @Override
    public void onActivityCreated(Activity activity, @Nullable Bundle bundle) {
        // Incremented before notifying, so listeners get origin as the old count and dest as the
        // new one, e.g. 0 and 1 for the first created activity.
        createdCount++;
        for (ActivityCountListener listener : activityListeners) {
            listener.onCreatedCountChanged(activity, createdCount-1, createdCount);
        }
        // The state manager returns its new total after recording this activity; the origin passed
        // to listeners is rebuilt as that total minus one, not read from the stored field.
        ipcCreatedCount = ActivityStateManager.getInstance().recordCreated(activity);
        for (IpcActivityListener listener : ipcListeners){
            listener.onIpcCreatedCountChanged(activity,ipcCreatedCount-1,ipcCreatedCount);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        for (ActivityCountListener listener : activityListeners) {
            listener.onStartedCountChanged(activity, startedCount-1, startedCount);
        }
        ipcStartedCount = ActivityStateManager.getInstance().recordStarted(activity);
        for (IpcActivityListener listener : ipcListeners){
            listener.onIpcStartedCountChanged(activity,ipcStartedCount-1,ipcStartedCount);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityStack.getInstance().pushActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only finishing activities are popped; an activity paused behind another stays on the
        // stack, and pushActivity is called for it again on its next resume.
        if (activity.isFinishing())
            ActivityStack.getInstance().popActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Mirror of onActivityStarted: decrement first, then report the old count as origin, e.g.
        // 1 to 0 when the last started activity stops.
        startedCount--;
        for (ActivityCountListener listener : activityListeners) {
            listener.onStartedCountChanged(activity, startedCount+1, startedCount);
        }
        ipcStartedCount = ActivityStateManager.getInstance().recordStopped(activity);
        for (IpcActivityListener listener : ipcListeners){
            listener.onIpcStartedCountChanged(activity,ipcStartedCount+1,ipcStartedCount);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        for (ActivityCountListener listener : activityListeners) {
            listener.onCreatedCountChanged(activity, createdCount+1, createdCount);
        }
        ipcCreatedCount = ActivityStateManager.getInstance().recordDestroyed(activity);
        for (IpcActivityListener listener : ipcListeners){
            listener.onIpcCreatedCountChanged(activity,ipcCreatedCount+1,ipcCreatedCount);
        }
    }


    public static void addActivityListener(@NonNull ActivityCountListener listener) {
        // Adding the same listener twice (by equals) has no effect, so repeated registration does
        // not double its notifications.
        if (!activityListeners.contains(listener)) {
            activityListeners.add(listener);
        }
    }

    public static void removeActivityListener(@NonNull ActivityCountListener listener) {
        // Removing a listener that was never added is a no-op.
        if (activityListeners.contains(listener)) {
            activityListeners.remove(listener);
        }
    }

    public static void addIpcListener(@NonNull IpcActivityListener listener){
        if (!ipcListeners.contains(listener)){
            ipcListeners.add(listener);
        }
    }
    
    public static void removeIpcListener(@NonNull IpcActivityListener listener){
        if (ipcListeners.contains(listener)){
            ipcListeners.remove(listener);
        }
    }
}

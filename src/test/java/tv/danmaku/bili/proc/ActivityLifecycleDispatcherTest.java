package tv.danmaku.bili.proc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bilibili.base.ipc.ActivityStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.player.ActivityCountTracker;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleDispatcherTest {

    /**
     * An activity's life goes through the process's dispatcher to the app's count callbacks (the
     * floating live window uses them), and through ActivityStateManager to the visibility
     * listeners, each change as (before, after).
     */
    @Test
    public void anActivityLifeReachesCountCallbacksAndVisibilityListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<String> counts = new ArrayList<>();
        final List<String> ipc = new ArrayList<>();
        final List<String> visible = new ArrayList<>();
        ActivityCountTracker.ActivityCountListener callback = new ActivityCountTracker.ActivityCountListener() {
            @Override
            public void onStartedCountChanged(Activity a, int from, int to) {
                counts.add("started " + from + ">" + to);
            }

            @Override
            public void onCreatedCountChanged(Activity a, int from, int to) {
                counts.add("created " + from + ">" + to);
            }
        };
        ActivityLifecycleDispatcher.IpcActivityListener ipcListener = new ActivityLifecycleDispatcher.IpcActivityListener() {
            @Override
            public void onIpcStartedCountChanged(Activity a, int from, int to) {
                ipc.add("started " + from + ">" + to);
            }

            @Override
            public void onIpcCreatedCountChanged(Activity a, int from, int to) {
                ipc.add("created " + from + ">" + to);
            }
        };
        ActivityStateManager.StateListener stateListener = new ActivityStateManager.StateListener() {
            @Override
            public void onVisibleCountChanged(int from, int to) {
                visible.add(from + ">" + to);
            }

            @Override
            public void onForegroundCountChanged(int from, int to) {
            }
        };
        // the process's cross-process counts so far (the Application's own dispatcher counts the activities of the run)
        int created = ActivityStateManager.getInstance().getForegroundCount();
        int shown = ActivityStateManager.getInstance().getVisibleCount();
        ActivityCountTracker.registerCallback(callback);
        ActivityLifecycleDispatcher.addActivityListener(ActivityCountTracker.getInstance());
        // a second registration is ignored
        ActivityLifecycleDispatcher.addActivityListener(ActivityCountTracker.getInstance());
        ActivityLifecycleDispatcher.addIpcListener(ipcListener);
        ActivityStateManager.getInstance().addListener(stateListener);
        try {
            ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();
            dispatcher.onActivityCreated(activity, null);
            dispatcher.onActivityStarted(activity);
            dispatcher.onActivityStopped(activity);
            dispatcher.onActivityDestroyed(activity);
        } finally {
            ActivityCountTracker.unregisterCallback(callback);
            ActivityLifecycleDispatcher.removeActivityListener(ActivityCountTracker.getInstance());
            ActivityLifecycleDispatcher.removeIpcListener(ipcListener);
            ActivityStateManager.getInstance().removeListener(stateListener);
        }

        List<String> life = Arrays.asList("created 0>1", "started 0>1", "started 1>0", "created 1>0");
        assertEquals(life, counts);
        assertEquals(Arrays.asList("created " + created + ">" + (created + 1), "started " + shown + ">" + (shown + 1),
                "started " + (shown + 1) + ">" + shown, "created " + (created + 1) + ">" + created), ipc);
        assertEquals(Arrays.asList(shown + ">" + (shown + 1), (shown + 1) + ">" + shown), visible);
    }
}

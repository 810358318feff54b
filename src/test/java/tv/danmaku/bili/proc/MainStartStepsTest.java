package tv.danmaku.bili.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bilibili.base.ipc.ActivityStateManager;
import com.bilibili.bilienv.EnvModuleRegistry;
import com.bilibili.lib.router.ModuleBiliEnv;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import app.ComponentInitializer;
import app.StartupMonitor;
import app.player.ElapsedTimer;
import app.player.ForegroundMonitor2;
import tv.danmaku.bili.utils.DebugEnvRegistrar;
import tv.danmaku.bili.utils.FoundationInitializer;

/** Steps of the main process's start (MainBiliAppProc) and what each sets going. */
@RunWith(RobolectricTestRunner.class)
public class MainStartStepsTest {

    private final ActivityStateManager.StateListener failing = new ActivityStateManager.StateListener() {
        @Override
        public void onVisibleCountChanged(int from, int to) {
            throw new IllegalStateException("a listener's fault");
        }

        @Override
        public void onForegroundCountChanged(int from, int to) {
        }
    };

    private final ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();

    @After
    public void tearDown() {
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(dispatcher);
        ActivityLifecycleDispatcher.removeActivityListener(StartupMonitor.getInstance());
        ElapsedTimer.INSTANCE.setPaused(false);
        ActivityStateManager.getInstance().removeListener(failing);
    }

    /**
     * Leaving the app (the dispatcher's started count drops to none) while it starts pauses the
     * start's timer, so its report marks the spans; coming back starts a new page visit.
     */
    @Test
    public void leavingTheAppPausesTheStartTimerAndItsReturnStartsANewVisit() {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(dispatcher);
        ElapsedTimer.INSTANCE.start();
        StartupMonitor.getInstance().init(app);
        ForegroundMonitor2.getInstance().init(app);
        AtomicInteger visits = new AtomicInteger();
        ForegroundMonitor2.ObservableScrollListener listener = visits::incrementAndGet;
        ForegroundMonitor2.getInstance().addListener(listener);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertFalse(ElapsedTimer.INSTANCE.isPaused());
        second.stop();
        assertTrue(ElapsedTimer.INSTANCE.isPaused());
        assertEquals(0, visits.get());
        ActivityController<Activity> back = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, visits.get());
        ForegroundMonitor2.getInstance().removeListener(listener);
        // the process's counts back where they were, for the later tests
        back.pause().stop().destroy();
        first.destroy();
        second.destroy();
    }

    /** A listener's fault goes to the crash reporter; the process's activity counts go on. */
    @Test
    public void aListenersFaultDoesNotStopTheActivityCounts() {
        ComponentInitializer.init(RuntimeEnvironment.getApplication());
        ActivityStateManager states = ActivityStateManager.getInstance();
        states.addListener(failing);
        int before = states.getVisibleCount();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(before + 1, states.recordStarted(activity));
        assertEquals(before, states.recordStopped(activity));
    }

    /** The debug tools' links (config, event reports, brpc) are the app's: the env check lists them. */
    @Test
    public void theDebugToolsAreRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationInitializer.initFoundation(app);
        DebugEnvRegistrar.registerDebugTools(app);
        assertEquals(3, EnvModuleRegistry.instance().modules().size());
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleBiliEnv.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(Router.getGlobal().with(host)
                .withExtra("targetUri", "bilibili://debugger/setting/neuron").open("action://debugenv/check"));
    }
}

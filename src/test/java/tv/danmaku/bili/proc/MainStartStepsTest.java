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

import app.ComponentInitializer;
import app.StartupMonitor;
import app.player.ElapsedTimer;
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

    @After
    public void tearDown() {
        ElapsedTimer.INSTANCE.setPaused(false);
        ActivityStateManager.getInstance().removeListener(failing);
    }

    /** Leaving the app while it starts pauses the start's timer, so its report marks the spans. */
    @Test
    public void leavingTheAppDuringTheStartPausesTheStartTimer() {
        ElapsedTimer.INSTANCE.start();
        StartupMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertFalse(ElapsedTimer.INSTANCE.isPaused());
        second.stop();
        assertTrue(ElapsedTimer.INSTANCE.isPaused());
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

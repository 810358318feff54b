package tv.danmaku.bili.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bilibili.base.BaseModule;
import com.bilibili.base.BiliContext;
import com.bilibili.base.ModuleBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The launch: the first screen that needs it starts the modules' bootstraps, once a process. */
@RunWith(RobolectricTestRunner.class)
public class LaunchUtilsTest {

    @Test
    public void theLaunchStartsTheModulesBootstrapsOnceThenRunsWhatWaits() throws Exception {
        // a fresh process: an earlier test's screens may have launched this one
        Field launched = LaunchUtils.LaunchHelper.class.getDeclaredField("launched");
        launched.setAccessible(true);
        launched.setBoolean(null, false);
        BiliContext.attach(RuntimeEnvironment.getApplication());
        int[] started = {0};
        new BaseModule("launch-test", 1, new ModuleBootstrap() {
            @Override
            public void onInitialize(Context context, String processName) {
                started[0]++;
            }
        }) {
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ran = {false, false};

        LaunchUtils.runWhenReady(activity, () -> ran[0] = true);
        LaunchUtils.runWhenReady(activity, () -> ran[1] = true);

        assertEquals(1, started[0]);
        assertTrue(ran[0] && ran[1]);
        assertTrue(LaunchUtils.LaunchHelper.shouldSkipSplash(activity));
    }
}

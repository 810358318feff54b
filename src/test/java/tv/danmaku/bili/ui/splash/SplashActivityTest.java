package tv.danmaku.bili.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.MainActivityV2;

/** The splash screen: no ad system answers here, so it shows no splash and goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theSplashGoesStraightOnToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        LaunchUtils.LaunchHelper.init(app);
        Router.getGlobal().attach(app);
        // ModuleMain's root route, which the start installs once that table builds
        Router.getGlobal().register("bilibili://root", MainActivityV2.class);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(null, splash.getSupportFragmentManager().findFragmentByTag("Splash"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityV2.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

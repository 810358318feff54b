package tv.danmaku.bili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.player.TeenagerModeManager;
import app.player.TeenagersModePrefs;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.app.preferences.BiliPreferencesActivity;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.player.RemoteConfig;

import java.util.ArrayList;

/** The router module tables that the start installs: a route of each opens its screen or action. */
@RunWith(RobolectricTestRunner.class)
public class RouterModulesTest {

    @After
    public void tearDown() {
        BiliConfig.setProvider(null);
        // the start's account (with the listeners it added) and preferences stay with this test's app
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void uriResolverResolvesAWebLinkToTheScreenItsRouteNames() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        String link = "https://router-modules.test/main";
        Router.getGlobal().register(link, MainActivityV2.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = Router.getGlobal().with(host).with("uri", link).withExtra("http_only", 1)
                .call("action://uriresolver/intent/");
        assertEquals(MainActivityV2.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void thePreferencesActionOpensTheSleepModeSettings() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).call("action://main/preference/play/sleep-mode");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BiliPreferencesActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theTeenagersModeCloseActionAsksThePasswordToTurnTheModeOff() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("action://main/teenagersmode/close");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TeenagersModePrefs.TeenagersModeRoutes.TeenagersModeCloseActivity.class.getName(),
                started.getComponent().getClassName());
        Activity close = Robolectric.buildActivity(TeenagersModePrefs.TeenagersModeRoutes.TeenagersModeCloseActivity.class,
                started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.texts(close.getWindow().getDecorView(), new ArrayList<>())
                .contains(app.getString(R.string.teenagers_close_teenagers_mode_desc)));
    }

    @Test
    public void aPageTheModeClosesOpensTheModesStatePage() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        TeenagersModePrefs.setEnabled(app, true);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TeenagerModeManager.getInstance().openInterceptPage(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TeenagersModePrefs.TeenagersModeRoutes.TeenagersInterceptActivity.class.getName(),
                started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(TeenagersModePrefs.TeenagersModeRoutes.TeenagersInterceptActivity.class,
                started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>())
                .contains(app.getString(R.string.teenagers_state_on_title)));
    }
}

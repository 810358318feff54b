package tv.danmaku.bili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.player.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

/** The launcher: the main screen opens from the launch intent and shows its bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityV2Test {

    @After
    public void tearDown() {
        // the start's API keys go; its config (BLConfig) stays, as the account listener it added reads it
        BiliConfig.setProvider(null);
        // the start's account (with the listeners it added) and preferences stay with this test's app
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theLauncherShowsTheMainTabs() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivityV2.class.getName(), launch.getComponent().getClassName());
        MainActivityV2 main = Robolectric.buildActivity(MainActivityV2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = AppStart.texts(main.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.nav_home)));
    }
}

package com.bilibili.teenagersmode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import app.player.RemoteConfig;
import app.player.TeenagersModePrefs;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class TeenagersModeActivityTest {

    private static void enter(TeenagersModeActivity activity, String password) {
        ((TextView) activity.findViewById(R.id.passwordView)).setText(password);
        activity.findViewById(R.id.operate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(TeenagersModeActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @After
    public void tearDown() {
        // the app context that the manager and BiliContext keep for later tests: the mode off again
        TeenagersModePrefs.setEnabled(RuntimeEnvironment.getApplication(), false);
        // the account and config singletons that the start set up (its account listener reads the config)
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    /**
     * Turning the mode on takes a password twice; a second entry that differs is refused and the
     * mode stays off, a matching one saves it and the page shows the mode on.
     */
    @Test
    public void turningTheModeOnTakesTheSamePasswordTwice() {
        Application app = RuntimeEnvironment.getApplication();
        // the app started as a phone would: the modules that hear the mode's changes (music) are set up
        AppStart.startApp(app);
        TeenagersModeActivity activity = Robolectric.buildActivity(TeenagersModeActivity.class,
                TeenagersModeActivity.createIntent(app, 0)).setup().get();
        assertEquals("Teenagers mode is off", title(activity));

        activity.findViewById(R.id.open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Set a password", title(activity));
        enter(activity, "1234");
        assertEquals("Enter the password again", title(activity));
        enter(activity, "4321");
        assertEquals("", TeenagersModePrefs.getPassword(activity));
        assertEquals("Enter the password again", title(activity));
        enter(activity, "1234");

        assertEquals("1234", TeenagersModePrefs.getPassword(activity));
        assertTrue(TeenagersModePrefs.isEnabled(activity));
        assertEquals("Teenagers mode is on", title(activity));
    }

    /**
     * A page made again, as a turn of the phone makes it, shows its state page again: the page
     * that comes back finds the container it was shown in.
     */
    @Test
    public void theStatePageComesBackWhenThePageIsMadeAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        ActivityController<TeenagersModeActivity> controller = Robolectric.buildActivity(
                TeenagersModeActivity.class, TeenagersModeActivity.createIntent(app, 0)).setup();
        assertEquals("Teenagers mode is off", title(controller.get()));

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Teenagers mode is off", title(controller.get()));
    }
}

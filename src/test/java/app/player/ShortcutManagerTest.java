package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bilibili.base.BiliContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Teenagers mode's daily time: past the limit the time is up; the password lifts it for the day. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutManagerTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        ShortcutManager.getInstance().setTeenagersModeEnabled(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void theDailyLimitEndsTheTimeAndTheVerifiedPasswordLiftsIt() {
        // A zone where it is now about noon, outside the curfew hours.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600 * 1000, "noon"));
        Application app = RuntimeEnvironment.getApplication();
        // the mode's switch is read through the attached app and the mode manager's (the start sets both):
        // this test's, not an earlier test class's
        BiliContext.attach(app);
        TeenagerModeManager.getInstance().init(app);
        ShortcutManager guard = ShortcutManager.getInstance();
        guard.setTeenagersModeEnabled(app, true);
        guard.onShown(app);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(39));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Intent timeUp = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bilibili.teenagersmode.ui.TeenagersModeTimeUpActivity", timeUp.getComponent().getClassName());
        assertEquals(7, timeUp.getIntExtra("state", 0));

        // What the time-up page does with the right password.
        guard.setAntiAddictionVerified(true);
        guard.resetAntiAddictionTimer(null);
        guard.setTimeUp(false);
        guard.restartTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

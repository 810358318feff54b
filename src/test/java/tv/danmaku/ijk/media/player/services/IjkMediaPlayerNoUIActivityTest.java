package tv.danmaku.ijk.media.player.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IjkMediaPlayerNoUIActivityTest {

    @Test
    public void startsThePlayerServiceAndFinishes() {
        Activity activity = Robolectric.buildActivity(IjkMediaPlayerNoUIActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // past the report services that the app's start may have started
        while (started != null && !IjkMediaPlayerService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(IjkMediaPlayerService.class.getName(), started.getComponent().getClassName());
    }
}

package tv.danmaku.biliplayer.features.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.player.AppResources14.Ids;

@RunWith(RobolectricTestRunner.class)
public class BrightnessControllerTest {

    @Test
    public void aVerticalDragSetsTheWindowBrightnessAndShowsTheLevel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 70);
        FrameLayout container = new FrameLayout(activity);
        SeekBar bar = new SeekBar(activity);
        bar.setId(Ids.brightness_level);
        container.addView(bar);
        BrightnessController controller = new BrightnessController(activity, container);

        controller.onGestureStart();
        // start level floor(70 / 255 * 15) = 4; half a screen up adds floor(0.5 * 0.8 * 15) = 6
        assertTrue(controller.adjustLevel(0.5f));
        assertEquals(10 / 15f, activity.getWindow().getAttributes().screenBrightness, 1e-4f);
        assertEquals(10, bar.getProgress());
        assertEquals(15, bar.getMax());

        // a drag past the top is clamped to the highest level
        controller.adjustLevel(3f);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 1e-4f);
    }

    @Test
    public void aDragUpFromFullBrightnessKeepsTheTopLevel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        FrameLayout container = new FrameLayout(activity);
        SeekBar bar = new SeekBar(activity);
        bar.setId(Ids.brightness_level);
        container.addView(bar);
        BrightnessController controller = new BrightnessController(activity, container);

        controller.onGestureStart();
        // start level 15: the first move goes past the top, the next one goes on up a little
        controller.adjustLevel(0.5f);
        controller.adjustLevel(0.52f);
        assertEquals(15, bar.getProgress());
        assertNotEquals(0.01f, activity.getWindow().getAttributes().screenBrightness, 1e-4f);
    }
}

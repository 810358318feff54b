package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {

    @Test
    public void aNewToastReplacesTheShownOneAndCancelTakesItAway() {
        Context context = RuntimeEnvironment.getApplication();
        ToastHelper.showShort(context, "first");
        Toast first = ShadowToast.getLatestToast();

        ToastHelper.showLong(context, "second");
        Toast second = ShadowToast.getLatestToast();

        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, second.getDuration());
        assertTrue(shadowOf(first).isCancelled());
        assertFalse(shadowOf(second).isCancelled());

        ToastHelper.cancel();
        assertTrue(shadowOf(second).isCancelled());
    }
}

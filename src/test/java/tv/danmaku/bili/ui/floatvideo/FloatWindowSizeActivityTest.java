package tv.danmaku.bili.ui.floatvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bilibili.base.BiliPreferences;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowSizeActivityTest {

    @Test
    public void choosingASizeStoresItAndResizesThePreview() {
        // as the app's start does: the router and the image pipeline
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        Fresco.initialize(RuntimeEnvironment.getApplication());
        FloatWindowSizeActivity activity = Robolectric.buildActivity(FloatWindowSizeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SectionedSeekBar sizes = activity.findViewById(R.id.seekbar);
        View preview = activity.findViewById(R.id.preview_view);
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // nothing stored yet: the middle size, its label under the bar
        assertEquals(1, sizes.getSelectedSection());
        assertEquals((int) (screenWidth * 0.588f), preview.getLayoutParams().width);
        ViewGroup labels = (ViewGroup) sizes.getChildAt(1);
        assertEquals(3, labels.getChildCount());
        assertEquals("Large", ((TextView) labels.getChildAt(2)).getText().toString());

        ((SeekBar) sizes.getChildAt(0)).setProgress(2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));

        assertEquals(2, BiliPreferences.getInstance(RuntimeEnvironment.getApplication()).getInt("float_window_size", -1));
        int width = (int) (screenWidth * 0.769f);
        assertEquals(width, preview.getLayoutParams().width);
        assertEquals((int) (width / 16.0 * 9) + 1, preview.getLayoutParams().height);
        assertTrue(activity.getSupportActionBar().getTitle().length() > 0);
    }
}

package tv.danmaku.bili.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bilibili.base.BiliPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThemeTipsBubbleTest {

    @Test
    public void theTipShowsOverItsAnchorAndIsRememberedAsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        BiliPreferences prefs = BiliPreferences.getInstance(activity);
        prefs.setBoolean("theme_first_show", true);

        new ThemeTipsBubble(activity).showThemeTips(anchor);
        ShadowLooper.idleMainLooper();

        assertTrue(prefs.getBoolean("theme_notify_success", false));
        assertFalse(prefs.getBoolean("theme_first_show", true));
    }
}

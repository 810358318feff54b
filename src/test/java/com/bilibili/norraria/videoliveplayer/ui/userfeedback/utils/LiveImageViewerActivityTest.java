package com.bilibili.norraria.videoliveplayer.ui.userfeedback.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.videoliveplayer.net.beans.userfeedback.LiveUserFeedBackImage;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.player.R;

/** The feedback picture viewer: pages through the pictures, "current/total" in its title. */
@RunWith(RobolectricTestRunner.class)
public class LiveImageViewerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensOnTheAskedPictureAndCountsThePages() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        ArrayList<LiveUserFeedBackImage> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            images.add(new LiveUserFeedBackImage(String.valueOf(1500000000 + i), "http://127.0.0.1:9/" + i + ".png"));
        }
        Intent intent = LiveImageViewerActivity.createIntent(RuntimeEnvironment.getApplication(), images, 1);

        LiveImageViewerActivity viewer = Robolectric.buildActivity(LiveImageViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = viewer.findViewById(R.id.title);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals("2/3", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", title.getText().toString());
    }

    @Test
    public void withoutPicturesItCloses() {
        Intent intent = LiveImageViewerActivity.createIntent(RuntimeEnvironment.getApplication(), new ArrayList<>(), 0);
        LiveImageViewerActivity viewer = Robolectric.buildActivity(LiveImageViewerActivity.class, intent).setup().get();
        assertTrue(viewer.isFinishing());
    }
}

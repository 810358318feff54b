package com.bilibili.bplus.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import tv.danmaku.bili.R;

/** The picture viewer that a card's pictures open: its pages, their counter and the origin button. */
@RunWith(RobolectricTestRunner.class)
public class ImagesViewerActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Fresco.initialize(app);
    }

    @Test
    public void theViewerPagesThroughThePicturesAndOffersTheOriginOfALargeOne() {
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(new ImageInfo("https://img.example/a.webp", "https://img.example/a.jpg", "https://img.example/a_small.jpg", 100 * 1024, 800, 600));
        images.add(new ImageInfo("https://img.example/b.webp", "https://img.example/b.jpg", "https://img.example/b_small.jpg", 512 * 1024, 800, 600));
        Intent intent = ImagesViewerActivity.createIntent(RuntimeEnvironment.getApplication(), images, 1,
                new ArrayList<Rect>(), 0, ImagesViewerActivity.CropType.CENTER, null, true);

        ImagesViewerActivity activity = Robolectric.buildActivity(ImagesViewerActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        layOut(pager);
        shadowOf(Looper.getMainLooper()).idle();
        TextView counter = activity.findViewById(R.id.counter);
        TextView origin = activity.findViewById(R.id.view_origin);
        assertEquals("2/2", counter.getText().toString());
        // a large remote picture starts from its thumbnail and offers its origin, with its size
        assertEquals(View.VISIBLE, origin.getVisibility());
        assertEquals("查看原图(512K)", origin.getText().toString());

        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", counter.getText().toString());
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}

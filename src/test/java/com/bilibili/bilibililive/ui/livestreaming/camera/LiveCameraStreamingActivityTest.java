package com.bilibili.bilibililive.ui.livestreaming.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The anchor's camera streaming screen, as the streaming home opens it (its launcher's intent):
 * the camera's preview (the pusher's view) with the room's title over it and the start button;
 * its more button opens the more menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCameraStreamingActivityTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theHomesLauncherOpensTheCameraScreen() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        room.title = "Evening sketches";
        Intent intent = LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room);

        LiveCameraStreamingActivity camera = Robolectric.buildActivity(LiveCameraStreamingActivity.class, intent)
                .setup().get();

        assertNotNull(camera.findViewById(R.id.camera_preview));
        assertEquals("Evening sketches", ((TextView) camera.findViewById(R.id.room_title)).getText().toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.start_live).getVisibility());

        // the more button opens the more menu (its presenter's dialog)
        camera.findViewById(R.id.live_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(camera.getSupportFragmentManager().findFragmentByTag("morewindow"));
    }
}

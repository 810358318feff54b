package com.bilibili.bilibililive.ui.livestreaming.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import io.lanbevio.sdk.av.CameraEncoder;
import io.lanbevio.sdk.view.GLCameraEncoderView;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The anchor's camera streaming screen, as the streaming home opens it (its launcher's intent):
 * the camera's preview (the pusher's view) with the room's title over it and the start button;
 * its more button opens the more menu. The screen binds the streaming service, which the app's start maps.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCameraStreamingActivityTest {
    private static final String PUSH = "rtmp://127.0.0.1/live-bvc/live_5501?key=k1";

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

    /**
     * Going live: the streamer picks an area (more menu, area), starts (the start-live call, whose
     * push address goes to the streaming engine), the screen shows it is live; the close button
     * stops it (the room is closed, the engine stops sending).
     */
    @Test
    public void theStreamerPicksAnAreaGoesLiveAndStops() throws Exception {
        api.answer("live/streaming/getAreaList.json", "{\"code\":0,\"data\":[{\"id\":1,\"name\":\"Fun\","
                + "\"list\":[{\"id\":21,\"name\":\"Sketching\"}]}]}")
                .answer("live/streaming/getChooseArea.json", "{\"code\":0,\"data\":[]}")
                .answer("live/streaming/startLiveStreaming.json", "{\"code\":0,\"data\":{\"rtmp\":{"
                        + "\"addr\":\"rtmp://127.0.0.1/live-bvc/\",\"code\":\"live_5501?key=k1\"},\"need_speed_up\":false}}");
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        LiveCameraStreamingActivity camera = Robolectric.buildActivity(LiveCameraStreamingActivity.class,
                LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room)).setup().get();

        camera.findViewById(R.id.live_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment more = (DialogFragment) camera.getSupportFragmentManager().findFragmentByTag("morewindow");
        click(more.getDialog().getWindow().getDecorView(), camera.getString(R.string.more_area));
        BangumiTestSupport.waitFor(() -> camera.getSupportFragmentManager()
                .findFragmentByTag(CameraHostActivity.class.getSimpleName()) != null);
        DialogFragment areas = (DialogFragment) camera.getSupportFragmentManager()
                .findFragmentByTag(CameraHostActivity.class.getSimpleName());
        BangumiTestSupport.waitFor(() -> find(areas.getDialog().getWindow().getDecorView(), "Sketching") != null);
        click(areas.getDialog().getWindow().getDecorView(), "Sketching");
        BangumiTestSupport.waitFor(() -> server.posted("/live/streaming/updateRoomArea").size() == 1);
        assertEquals("21", server.posted("/live/streaming/updateRoomArea").get(0).get("area_id"));
        TextView tip = camera.findViewById(R.id.live_tip);
        String areaSet = camera.getString(R.string.live_streaming_update_area_success);
        BangumiTestSupport.waitFor(() -> areaSet.equals(tip.getText().toString()));

        camera.findViewById(R.id.start_live).performClick();
        BangumiTestSupport.waitFor(() -> server.posted("/live/streaming/startLiveStreaming").size() == 1);
        assertEquals("5501", server.posted("/live/streaming/startLiveStreaming").get(0).get("room_id"));
        assertEquals("21", server.posted("/live/streaming/startLiveStreaming").get(0).get("activity_id"));
        CameraEncoder encoder = ((GLCameraEncoderView) camera.findViewById(R.id.camera_preview)).getEncoder();
        BangumiTestSupport.waitFor(() -> PUSH.equals(encoder.getSession().getMuxer().getOutputPath()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, encoder.getEncodingState());
        assertEquals(camera.getString(R.string.tip_living_on),
                ((TextView) camera.findViewById(R.id.live_state)).getText().toString());
        assertEquals(View.GONE, camera.findViewById(R.id.start_live).getVisibility());

        camera.findViewById(R.id.close_live).performClick();
        BangumiTestSupport.waitFor(() -> server.posted("/live/streaming/stopLiveStreaming").size() == 1);
        BangumiTestSupport.waitFor(() -> camera.findViewById(R.id.start_live).getVisibility() == View.VISIBLE);
        assertEquals(0, encoder.getEncodingState());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the item that shows the text (the text's view, or the row that holds it). */
    private static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

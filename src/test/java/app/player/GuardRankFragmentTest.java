package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;
import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity;
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** The room's guard rank on the camera screen: the top guards' header, then the other guards. */
@RunWith(RobolectricTestRunner.class)
public class GuardRankFragmentTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Before
    public void streamingService() {
        Application app = RuntimeEnvironment.getApplication();
        StreamingService service = Robolectric.buildService(StreamingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StreamingService.class),
                new ComponentName(app, StreamingService.class), service.onBind(null));
    }

    @Test
    public void theGuardsShowUnderTheTopThree() throws Exception {
        api.answer("live/streaming/getGuardTopList.json", "{\"code\":0,\"data\":{\"info\":{\"num\":2},"
                + "\"top3\":[{\"uid\":7,\"username\":\"Rin\",\"guard_level\":1}],"
                + "\"list\":[{\"uid\":8,\"username\":\"Aki\",\"guard_level\":3,\"is_alive\":1}]}}");
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        LiveCameraStreamingActivity camera = Robolectric.buildActivity(LiveCameraStreamingActivity.class,
                LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room)).setup().get();
        GuardRankFragment guards = GuardRankFragment.newInstance(5501);
        camera.getSupportFragmentManager().beginTransaction().add(R.id.camera_streaming_root, guards).commitNow();

        RecyclerView rows = guards.getView().findViewById(R.id.recycler);
        BangumiTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return rows.getChildCount() == 2; });
        assertEquals(1, server.requested("/live/streaming/getGuardTopList").size());
        TextView name = rows.getChildAt(1).findViewById(R.id.name);
        assertTrue(name.getText().toString(), name.getText().toString().contains("Aki"));
    }
}

package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;
import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity;
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** The gift statement's slide panel on the streamer's camera screen: shown, it holds the gift tabs' pages. */
@RunWith(RobolectricTestRunner.class)
public class GiftStatementFragmentTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void thePanelShowsTheGiftStatementTabs() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        StreamingService service = Robolectric.buildService(StreamingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StreamingService.class),
                new ComponentName(app, StreamingService.class), service.onBind(null));
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        LiveCameraStreamingActivity camera = Robolectric.buildActivity(LiveCameraStreamingActivity.class,
                LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room)).setup().get();
        FrameLayout container = new FrameLayout(camera);
        container.setId(View.generateViewId());
        container.setVisibility(View.GONE);
        ((ViewGroup) camera.findViewById(R.id.camera_streaming_root)).addView(container);

        SlidePanelController panel = new SlidePanelController(container, null, true, camera);
        shadowOf(Looper.getMainLooper()).idle();
        panel.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(panel.isVisible());
        ViewPager pager = container.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("全部", pager.getAdapter().getPageTitle(0).toString());
    }
}

package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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

/** The room's rank dialog on the camera screen: its feed, fans and guard tabs; the feed rank and the fans' medals load. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabsDialogTest {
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
    public void theFeedAndFansTabsShowTheirRanks() throws Exception {
        api.answer("live/streaming/getFeedRank.json", "{\"code\":0,\"data\":{\"list\":["
                + "{\"uid\":7,\"uname\":\"Rin\",\"coin\":35000},{\"uid\":8,\"uname\":\"Aki\",\"coin\":900}]}}")
                .answer("live/streaming/getFansMedalRank.json", "{\"code\":0,\"data\":{\"status\":1,\"list\":["
                        + "{\"uid\":9,\"uname\":\"Mio\",\"medal_name\":\"Sketch\",\"level\":5,\"color\":6067854}]}}");
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        LiveCameraStreamingActivity camera = Robolectric.buildActivity(LiveCameraStreamingActivity.class,
                LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room)).setup().get();

        LiveTabsDialog dialog = LiveTabsDialog.newInstance(5501, true, 0, 3);
        dialog.showDefault(camera.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = dialog.viewPager;
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.live_streaming_fleet_num, "3"), pager.getAdapter().getPageTitle(2).toString());

        RecyclerView feed = pager.getChildAt(0).findViewById(R.id.recycler);
        BangumiTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return feed.getChildCount() == 2; });
        assertEquals("5501", server.requested("/live/streaming/getFeedRank").get(0).get("room_id"));
        assertEquals("Rin", ((TextView) feed.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("35000", ((TextView) feed.getChildAt(0).findViewById(R.id.num)).getText().toString());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView fans = ((BaseRankFragment) dialog.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FansRankFragment).findFirst().get()).recyclerView;
        BangumiTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return fans.getChildCount() == 1; });
        TextView medal = fans.getChildAt(0).findViewById(R.id.medal);
        assertEquals("Sketch  05", medal.getText().toString());
        assertTrue(server.requested("/live/streaming/getFansMedalRank").size() >= 1);
    }

    @Test
    public void aFeedRankWithNoDataShowsTheEmptyState() throws Exception {
        api.answer("live/streaming/getFeedRank.json", "{\"code\":0}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        LiveCameraStreamingActivity camera = Robolectric.buildActivity(LiveCameraStreamingActivity.class,
                LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room)).setup().get();

        LiveTabsDialog dialog = LiveTabsDialog.newInstance(5501, true, 0, 3);
        dialog.showDefault(camera.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        View loading = ((BaseRankFragment) dialog.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LiveFeedRankFragment).findFirst().get()).loadingView;
        ImageView image = loading.findViewById(R.id.image);
        BangumiTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_empty_cute_girl_box; });
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
    }
}

package com.bilibili.bilibililive.ui.livestreaming.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bilibililive.api.entity.BaseLiveArea;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingService;
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LiveScreenRecordViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import tv.danmaku.android.log.BLog;
import tv.danmaku.android.log.LogSetting;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The anchor's screen-record screen (LiveScreenRecordActivity with its ScreenRecordFragment): it
 * shows the room and the qualities; starting asks for the screen capture, and the grant starts the
 * room's live (the start-live call) in the picked area, whose push address the screen is streamed to.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScreenRecordActivityTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    /** The screen binds the streaming service (the system would start it: here it is built). */
    @Before
    public void streamingService() {
        Application app = RuntimeEnvironment.getApplication();
        StreamingService service = Robolectric.buildService(StreamingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StreamingService.class),
                new ComponentName(app, StreamingService.class), service.onBind(null));
    }

    private ActivityController<LiveScreenRecordActivity> controller;

    /** The screen closes: its stream stops hearing the streaming service's states. */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private LiveScreenRecordActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 6601;
        room.title = "Drawing on screen";
        Intent intent = new Intent(app, LiveScreenRecordActivity.class)
                .putExtra(LiveScreenRecordActivity.EXTRA_ROOM_INFO, room);
        controller = Robolectric.buildActivity(LiveScreenRecordActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void theScreenShowsTheRoomAndTheQualities() throws Exception {
        api.start();
        LiveScreenRecordActivity screen = open();

        assertEquals("Drawing on screen", ((TextView) screen.findViewById(R.id.screen_room_title)).getText().toString());
        AppCompatSpinner quality = screen.findViewById(R.id.screen_quality);
        assertEquals(3, quality.getAdapter().getCount());
        assertEquals(1, quality.getSelectedItemPosition());
    }

    @Test
    public void startingAsksForTheCaptureAndTheGrantStartsTheLiveThatStreamsTheScreen() throws Exception {
        api.answer("live/streaming/startLiveStreaming.json", "{\"code\":0,\"data\":{\"rtmp\":{"
                + "\"addr\":\"rtmp://127.0.0.1/live-bvc/\",\"code\":\"live_6601?key=k1\"},\"need_speed_up\":false}}");
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LiveScreenRecordActivity screen = open();
        BaseLiveArea area = new BaseLiveArea();
        area.areaId = 33;
        area.areaName = "Painting";
        ViewModelProviders.of(screen).get(LiveScreenRecordViewModel.class).getArea().setValue(area);
        assertEquals("Painting", ((Button) screen.findViewById(R.id.screen_category_button)).getText().toString());

        screen.findViewById(R.id.screenPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);

        // the system's grant carries the capture (its projection's binder)
        Bundle projection = new Bundle();
        projection.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        // the engine's transport tells what it connects to in the app's log (at INFO)
        BLog.initialize(new LogSetting.Builder(app).setLogcatPriority(Log.INFO).build());
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtras(projection));
        BangumiTestSupport.waitFor(() -> server.posted("/live/streaming/startLiveStreaming").size() == 1);
        assertEquals("6601", server.posted("/live/streaming/startLiveStreaming").get(0).get("room_id"));

        // the answer's push address: the screen's stream connects there once the projection is made
        // from the grant (700 ms on), and the live is open
        BangumiTestSupport.waitFor(() -> ViewModelProviders.of(screen).get(LiveScreenRecordViewModel.class)
                .getStartLiveInfo().getValue() != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowLog.getLogsForTag("RTMPAVTransfers").stream()
                .anyMatch(log -> log.msg.equals("connect rtmp://127.0.0.1/live-bvc/live_6601?key=k1")));
        assertEquals(screen.getString(R.string.tip_room_open_success), ShadowToast.getTextOfLatestToast());
    }
}

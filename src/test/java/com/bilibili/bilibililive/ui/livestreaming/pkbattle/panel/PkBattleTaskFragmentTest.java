package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;
import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity;
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.viewmodel.LivePkBattlePanelViewModel;
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingService;
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory;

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

/**
 * The PK panel's task tab on the camera screen (the panel itself isn't built yet: its view model
 * is made here as the panel makes it): today's done task and the season's task with its progress.
 */
@RunWith(RobolectricTestRunner.class)
public class PkBattleTaskFragmentTest {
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
    public void theTasksShowWithTheirResults() throws Exception {
        api.answer("live/streaming/getPkBattleTask.json", "{\"code\":0,\"data\":{"
                + "\"daily_task\":{\"tasks\":[{\"task_condition\":\"Win 1 battle\",\"task_reward\":\"10 points\","
                + "\"task_result\":{\"status\":1}}]},"
                + "\"season_task\":{\"tasks\":[{\"task_condition\":\"Win 20 battles\",\"task_reward\":\"A frame\","
                + "\"task_result\":{\"status\":0,\"progress_show\":true,\"has_match_num\":3,\"total_match_num\":20}}]}}}");
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        LiveCameraStreamingActivity camera = Robolectric.buildActivity(LiveCameraStreamingActivity.class,
                LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room)).setup().get();
        ViewModelProviders.of(camera, new ViewModelFactory<>(() -> new LivePkBattlePanelViewModel(5501)))
                .get(LivePkBattlePanelViewModel.class);

        PkBattleTaskFragment tasks = new PkBattleTaskFragment();
        camera.getSupportFragmentManager().beginTransaction().add(R.id.camera_streaming_root, tasks).commitNow();

        LinearLayout today = tasks.getView().findViewById(R.id.pk_battle_today_task_layout);
        LinearLayout season = tasks.getView().findViewById(R.id.pk_battle_season_task_layout);
        BangumiTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return season.getChildCount() == 3; });
        assertEquals(1, server.requested("/live/streaming/getPkBattleTask").size());
        assertEquals(3, today.getChildCount());
        View done = today.getChildAt(2);
        assertEquals("Win 1 battle", ((TextView) done.findViewById(R.id.task_title)).getText().toString());
        assertEquals(app.getString(R.string.live_streaming_pk_battle_task_status_done),
                ((TextView) done.findViewById(R.id.task_result)).getText().toString());
        View running = season.getChildAt(2);
        assertEquals(app.getString(R.string.live_streaming_pk_battle_task_status_progress, 3, 20),
                ((TextView) running.findViewById(R.id.task_progress)).getText().toString());
        assertEquals(View.VISIBLE, running.findViewById(R.id.task_progress).getVisibility());
    }
}

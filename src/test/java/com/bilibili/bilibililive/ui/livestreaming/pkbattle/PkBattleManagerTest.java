package com.bilibili.bilibililive.ui.livestreaming.pkbattle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;
import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity;
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.LivePkBattlePanelDialog;
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.viewmodel.LivePkBattlePanelViewModel;
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingService;
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LivePKBattleViewModel;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The PK panel on the camera screen (no first-commit screen makes the manager: it is made here as
 * its activity would): an applied battle opens the panel, which shows the season and the streamer's
 * figures that the server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class PkBattleManagerTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Before
    public void streamingService() {
        Application app = RuntimeEnvironment.getApplication();
        StreamingService service = Robolectric.buildService(StreamingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StreamingService.class),
                new ComponentName(app, StreamingService.class), service.onBind(null));
    }

    private static void idleUntil(BooleanSupplier condition) throws Exception {
        BangumiTestSupport.waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return condition.getAsBoolean(); });
    }

    @Test
    public void anAppliedBattleOpensThePanelWithItsSeasonAndFigures() throws Exception {
        api.answer("live/streaming/applyBattle.json", "{\"code\":0,\"data\":{\"status\":1}}")
                .answer("live/streaming/getPkBattlePanelInfo.json", "{\"code\":0,\"data\":{"
                        + "\"show_status\":{\"show_task\":0,\"show_reverse_win\":1},"
                        + "\"anchor_score_info\":{\"win_rate\":62,\"win_num\":5,\"tie_num\":1,\"lose_num\":2},"
                        + "\"anchor_pk_info\":{\"current_pk_score\":1200,\"pk_rank_star\":-1,\"pk_rank_name\":\"Gold\"},"
                        + "\"season_info\":{\"current_season_name\":\"Season 3\",\"current_season_start_time\":\"12.01\","
                        + "\"current_season_end_time\":\"12.31\",\"status\":2},"
                        + "\"today_pk_nums\":2,\"today_total_pk_nums\":5}}")
                .answer("live/streaming/getPkBattleSeasonList.json",
                        "{\"code\":0,\"data\":{\"list\":[{\"season_id\":3,\"season_name\":\"Season 3\"}]}}")
                .answer("live/streaming/getPkBattleRecord.json", "{\"code\":0,\"data\":{\"list\":["
                        + "{\"date\":\"12-15\",\"target_name\":\"Aki\",\"result\":1,\"best_assist\":\"Mio\"}],"
                        + "\"page\":{\"total_page\":1}}}");
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        ActivityController<LiveCameraStreamingActivity> controller = Robolectric.buildActivity(LiveCameraStreamingActivity.class,
                LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room)).setup();
        LiveCameraStreamingActivity camera = controller.get();
        ViewModelProviders.of(camera).get(LivePKBattleViewModel.class).setBattleId(5501);

        new PkBattleManager(camera).observeApplyBattle();
        idleUntil(() -> camera.getSupportFragmentManager().findFragmentByTag("BibiBaseDialogFragment") != null);
        assertEquals("5501", server.posted("/live/streaming/applyBattle").get(0).get("room_id"));
        LivePkBattlePanelDialog panel = (LivePkBattlePanelDialog)
                camera.getSupportFragmentManager().findFragmentByTag("BibiBaseDialogFragment");
        // Robolectric attaches the dialog's window a frame after the local stand-in has answered, and
        // the panel drops an answer that comes while it isn't shown (as its code says); it shows the
        // loaded info again on each start: the streamer steps away and comes back.
        LivePkBattlePanelViewModel panelModel = ViewModelProviders.of(camera).get(LivePkBattlePanelViewModel.class);
        idleUntil(() -> panel.getView().getWindowToken() != null && panelModel.getEntryInfoData().getValue() != null);
        controller.pause().stop().start().resume();
        TextView season = panel.getView().findViewById(R.id.pk_battle_season_name);
        idleUntil(() -> "Season 3".contentEquals(season.getText()));
        assertEquals(app.getString(R.string.live_streaming_pk_battle_current_season_date, "12.01", "12.31"),
                ((TextView) panel.getView().findViewById(R.id.pk_battle_season_time)).getText().toString());

        ViewPager pager = panel.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        idleUntil(() -> pager.findViewById(R.id.pk_battle_cur_score) != null);
        assertEquals("1200", ((TextView) pager.findViewById(R.id.pk_battle_cur_score)).getText().toString());
        assertEquals("62%", ((TextView) pager.findViewById(R.id.pk_battle_cur_win_rate)).getText().toString());
        assertEquals("2/5", ((TextView) pager.findViewById(R.id.pk_battle_daily_progress)).getText().toString());
    }
}

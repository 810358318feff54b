package com.bilibili.bilibililive.ui.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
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

import app.player.LiveGameAppHelper;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** The call-game dialog names the installed game and its start button launches it. */
@RunWith(RobolectricTestRunner.class)
public class CallGameDialogTest {
    private static final String GAME = "com.example.skyracer";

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
    public void theStartButtonLaunchesTheGame() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        game.applicationInfo.nonLocalizedLabel = "Sky Racer";
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName(GAME, GAME + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        LiveStreamingRoomInfoV2 room = new LiveStreamingRoomInfoV2();
        room.room_id = 5501;
        LiveCameraStreamingActivity camera = Robolectric.buildActivity(LiveCameraStreamingActivity.class,
                LiveCameraStreamingActivity.Launcher.start(app, "Evening sketches", room)).setup().get();

        CallGameDialog dialog = CallGameDialog.Companion.newInstance(GAME, 21);
        dialog.setGameHelper(new LiveGameAppHelper(camera));
        dialog.showDefault(camera.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = dialog.getView().findViewById(R.id.call_game_name);
        assertEquals(app.getString(R.string.live_streaming_call_game_hint, "Sky Racer"), hint.getText().toString());

        dialog.getView().findViewById(R.id.ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(camera).getNextStartedActivity();
        assertEquals(GAME, started.getComponent().getPackageName());
        assertTrue(!dialog.isDialogShowing());
    }
}

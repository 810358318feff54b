package com.bilibili.bilibililive.ui.livestreaming.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.player.DeviceIdFacade;
import app.player.SkipConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The anchor's streaming home (activity://liveStreaming/home): it shows the anchor's room from
 * the live API; an identified anchor's start opens the camera streaming page with the room's
 * title, an anchor not identified yet is sent to the identity check instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingHomeForMainActivityTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void signOut() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
    }

    private StreamingHomeForMainActivity openHome(int identifyStatus) throws Exception {
        return openHome("{\"code\":0,\"data\":{\"room_id\":5501,\"title\":\"Evening sketches\","
                + "\"uname\":\"anchor\",\"identify_status\":" + identifyStatus + "}}");
    }

    private StreamingHomeForMainActivity openHome(String roomInfo) throws Exception {
        api.answer("x/v2/account/myinfo.json", "{\"code\":0,\"data\":{}}")
                .answer("live/streaming/getRoomInfo.json", roomInfo);
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        signIn(app);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(from).open("activity://liveStreaming/home");
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(StreamingHomeForMainActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(StreamingHomeForMainActivity.class, opened).setup().get();
    }

    @Test
    public void theRouteShowsTheRoomAndStartOpensTheCameraPage() throws Exception {
        final StreamingHomeForMainActivity home = openHome(1);
        final TextView title = home.findViewById(R.id.et_room_title);
        BangumiTestSupport.waitFor(() -> "Evening sketches".contentEquals(title.getText()));
        assertTrue(((TextView) home.findViewById(R.id.tv_room_id)).getText().toString().contains("5501"));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_identify).getVisibility());

        home.findViewById(R.id.btn_start_live).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveCameraStreamingActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("Evening sketches", camera.getStringExtra(LiveCameraStreamingActivity.Launcher.EXTRA_ROOM_TITLE));
    }

    @Test
    public void anAnchorNotIdentifiedIsSentToTheIdentityCheck() throws Exception {
        final StreamingHomeForMainActivity home = openHome(2);
        final TextView identify = home.findViewById(R.id.tv_identify);
        BangumiTestSupport.waitFor(() -> identify.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.live_streaming_go_to_identify), identify.getText().toString());

        home.findViewById(R.id.btn_start_live).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_start_tip).getVisibility());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && !LiveCameraStreamingActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals("action://auth-callback", next.getStringExtra("callback"));
    }

    @Test
    public void aFrozenRoomAsksForTheIdentityCheck() throws Exception {
        final StreamingHomeForMainActivity home = openHome("{\"code\":-801,\"message\":\"frozen\"}");
        final TextView identify = home.findViewById(R.id.tv_identify);
        BangumiTestSupport.waitFor(() -> identify.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.tip_room_identify), identify.getText().toString());
    }

    @Test
    public void aRoomNotOpenedYetIsTitledWithTheAnchorsName() throws Exception {
        final StreamingHomeForMainActivity home = openHome("{\"code\":-700,\"message\":\"no room\"}");
        final TextView title = home.findViewById(R.id.et_room_title);
        BangumiTestSupport.waitFor(() -> title.getText().toString().contains("anchor"));
    }

    /** Signs in through the passport stand-in (the home asks for the anchor's account). */
    private static void signIn(final Application app) throws Exception {
        DeviceIdFacade.reset(new BiliIdManager.Delegate() {
            public Context getContext() { return app; }
            public int getAppId() { return 1; }
            public int getBuildCode() { return 1; }
            public String getAppKey() { return "1.0"; }
            public boolean isDebug() { return false; }
            public String getMachineId() { return ""; }
            public String getBuvid() { return "test"; }
            public long getTimestamp() { return 0; }
            public String getPackageList() { return null; }
            public String getAccessKey() { return null; }
            public SkipConfig getDeviceInfo() { return new SkipConfig.Builder().build(); }
            public String getDeviceId() { return app.getPackageName(); }
        });
        BiliAccount.get(app).loginWithExtras("anchor", "secret", new HashMap<String, String>());
    }
}

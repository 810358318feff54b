package com.bilibili.norraria.videoliveplayer.ui.live.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;
import apiserver.ApiServer;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveCenterRouterSingleFragmentActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The live center's room setting: its route opens it, and a signed-in anchor sees the room and the medal from the live API. */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stop() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theRoomSetRouteShowsTheAnchorsRoomAndMedal() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getAbsolutePath();
        Fresco.initialize(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getStreamRoomInfo.json").toPath(), ("{\"code\":0,\"data\":{\"face\":\"\",\"uname\":\"Ann\",\"room_id\":1001,"
                + "\"fans_num\":5,\"master_level\":3,\"master_level_color\":6067854,\"master_score\":10,\"master_level_current\":100,\"max_level\":40,"
                + "\"identification_check_status\":1}}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "live/getMedalInfo.json").toPath(), ("{\"code\":0,\"data\":{\"live_status\":1,\"status\":2,\"medal_name\":\"Cat\","
                + "\"rename_status\":1,\"rename_name\":\"\"}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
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
        BiliAccount.get(app).loginWithExtras("viewer", "secret", new HashMap<String, String>());

        Intent intent = new Intent(app, LiveCenterRouterSingleFragmentActivity.class)
                .setData(Uri.parse("https://live.bilibili.com/live/user-center/my-info/operation/room-set"));
        LiveCenterRouterSingleFragmentActivity page = Robolectric.buildActivity(LiveCenterRouterSingleFragmentActivity.class, intent).setup().get();
        TextView name = page.findViewById(common.R.id.user_name);
        TextView medal = page.findViewById(common.R.id.status_fans_medal);
        for (int i = 0; i < 100 && !"Cat".contentEquals(medal.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the room first, then the medal: a medal being renamed with no new name shows its name
        assertEquals("Ann", String.valueOf(name.getText()));
        assertEquals("Cat", String.valueOf(medal.getText()));
        assertEquals(View.VISIBLE, medal.getVisibility());
        assertTrue(server.requested("/live/getStreamRoomInfo").size() > 0);
        assertTrue(page.findViewById(common.R.id.fans_medal).isEnabled());
    }
}

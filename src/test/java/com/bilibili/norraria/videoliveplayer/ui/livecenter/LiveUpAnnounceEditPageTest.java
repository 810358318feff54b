package com.bilibili.norraria.videoliveplayer.ui.livecenter;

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

/** The anchor's announcement editor: it shows the room's announcement from the live API and, while it may be edited, opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpAnnounceEditPageTest {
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
    public void theEditorShowsTheAnnouncementAndOpensForEditing() throws Exception {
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
        Files.write(new File(data, "live/getAnnounceInfo.json").toPath(),
                "{\"code\":0,\"data\":{\"status\":0,\"content\":\"Live at eight\"}}".getBytes(StandardCharsets.UTF_8));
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

        Intent intent = new Intent(app, LiveUpAnnounceEditActivity.class).putExtra("extra_room_id", 1001L);
        LiveUpAnnounceEditActivity page = Robolectric.buildActivity(LiveUpAnnounceEditActivity.class, intent).setup().get();
        TextView current = page.findViewById(tv.danmaku.bili.R.id.announce_current_text);
        for (int i = 0; i < 100 && !"Live at eight".contentEquals(current.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Live at eight", String.valueOf(current.getText()));
        assertEquals("1001", server.requested("/live/getAnnounceInfo").get(0).get("anchor_id"));
        // status 0: the editor takes input and the review tip is hidden
        assertTrue(page.findViewById(tv.danmaku.bili.R.id.announce_edit).isFocusableInTouchMode());
        assertEquals(View.GONE, page.findViewById(tv.danmaku.bili.R.id.announce_edit_tip).getVisibility());
    }
}

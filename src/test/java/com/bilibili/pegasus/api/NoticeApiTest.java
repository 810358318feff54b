package com.bilibili.pegasus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import app.player.HttpClientHolder;
import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.pegasus.api.model.BiliNotice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The home feed's notice bar asks the notice API and reads the whole answer as a BiliNotice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeApiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File dir = new File(folder.getRoot(), "x/v2");
        dir.mkdirs();
        Files.write(new File(dir, "notice.json").toPath(), ("{\"code\":0,\"ver\":\"7\",\"data\":{\"id\":3,"
                + "\"title\":\"Maintenance\",\"content\":\"Tonight\",\"uri\":\"bilibili://pegasus/promo\","
                + "\"start_time\":100,\"end_time\":200}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, folder.getRoot());
        // What the app's start sets (BiliApiInitializer): the notice API sends the app key.
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
    }

    @Test
    public void fetchNoticeDeliversTheNoticeOnTheMainThread() throws Exception {
        final BiliNotice[] result = new BiliNotice[1];
        final Throwable[] error = new Throwable[1];
        NoticeApi.fetchNotice(new OkRetroGeneralCallback<BiliNotice>() {
            @Override
            public void onSuccess(BiliNotice notice) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result[0] = notice;
            }

            @Override
            public void onError(Throwable t) {
                error[0] = t;
            }
        }, 0, null);
        for (int i = 0; i < 500 && result[0] == null && error[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(error[0]);
        assertNotNull(result[0]);
        assertEquals("7", result[0].ver);
        assertEquals(3, result[0].data.id);
        assertEquals("Maintenance", result[0].data.title);
        assertEquals("bilibili://pegasus/promo", result[0].data.uri);
        assertEquals(200, result[0].data.endTime);
    }
}

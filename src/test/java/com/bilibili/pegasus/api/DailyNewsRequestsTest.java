package com.bilibili.pegasus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.player.HttpClientHolder;
import apiserver.ApiServer;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.pegasus.api.model.DailyNews;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily news screen's list: each day a header, then its entries; unusable entries and empty days drop out. */
@RunWith(RobolectricTestRunner.class)
public class DailyNewsRequestsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File dir = new File(folder.getRoot(), "x/v2/daily");
        dir.mkdirs();
        Files.write(new File(dir, "list.json").toPath(), ("{\"code\":0,\"data\":["
                + "{\"title\":\"Day one\",\"date\":100,\"body\":["
                + "{\"title\":\"Kept\",\"uri\":\"bilibili://video/1\",\"play\":7,\"tag_id\":3},"
                + "{\"title\":\"No link\"},{\"uri\":\"bilibili://video/2\"}]},"
                + "{\"title\":\"Day two\",\"body\":[{\"title\":\"No link either\"}]},"
                + "{\"title\":\"Day three\"}]}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void dailyListFlattensIntoHeadersAndUsableEntries() throws Exception {
        final Object[] result = new Object[1];
        DailyNewsRequests.loadDailyNews(5, 1, new ApiCallback<List<DailyNews>>() {
            @Override
            public void onDataSuccess(List<DailyNews> data) {
                result[0] = data;
            }

            @Override
            public void onError(Throwable t) {
                result[0] = t;
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        @SuppressWarnings("unchecked")
        List<DailyNews> news = (List<DailyNews>) result[0];
        assertEquals(2, news.size());
        assertEquals(0, news.get(0).type);
        assertEquals("Day one", news.get(0).spText);
        assertNull(news.get(0).title);
        assertEquals(1, news.get(1).type);
        assertEquals("Kept", news.get(1).title);
        assertEquals("Day one", news.get(1).spText);
        assertEquals(100, news.get(1).spDate);
        assertEquals(7, news.get(1).play);
        assertEquals(3, news.get(1).tagId);
    }
}

package com.bilibili.adcommon.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bilibili.adcommon.basic.model.BaseInfoItem;
import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.AdInitializer;
import app.player.HttpClientHolder;
import app.player.NetworkMonitor;

/**
 * The ad reports: once the ad module starts (its bootstrap), an ad's event goes from AdReporter
 * through the dispatcher's record queue to the ad server; an ad page's UI event goes to the
 * conversion API.
 */
@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stop() {
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void anAdEventIsPostedToTheAdServerWithItsCallback() throws Exception {
        NetworkMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        new AdInitializer().onInitialize(RuntimeEnvironment.getApplication(), null);
        BaseInfoItem item = new BaseInfoItem();
        item.isAdLoc = true;
        item.isAd = true;
        item.ad_cb = "cb-4711";
        AdReporter.reportUrl("click", item);

        List<Map<String, String>> posts = awaitPosts("/cm/api/fees/wise");
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).toString().contains("cb-4711"));
    }

    @Test
    public void anAdPageEventIsPostedToTheConversionApi() throws Exception {
        UiEvents.reportEventWithUrl("H5_risk_show", "cb-815", "https://shop.example/page");

        List<Map<String, String>> posts = awaitPosts("/cm/api/conversion/mobile/v1");
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).toString().contains("cb-815"));
    }

    private List<Map<String, String>> awaitPosts(String path) throws InterruptedException {
        List<Map<String, String>> posts = server.posted(path);
        for (long end = System.currentTimeMillis() + 10000; posts.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            posts = server.posted(path);
        }
        return posts;
    }
}

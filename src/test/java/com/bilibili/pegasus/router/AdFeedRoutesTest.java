package com.bilibili.pegasus.router;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.player.HttpClientHolder;
import app.player.RemoteConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.pegasus.api.model.AdInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;

/** The feed's ad routes (ModuleAd's action://ad/feed/...): a taken-back dislike of an ad card reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class AdFeedRoutesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void aCancelledDislikeOfAnAdCardReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        AdInfo ad = new AdInfo();
        ad.creativeId = 3001;
        ad.ad_cb = "cb-1";

        AdRouter.reportCancelDislike(ad, "ad_av", 4);
        long end = System.currentTimeMillis() + 5000;
        List<Map<String, String>> sent;
        while ((sent = server.requested("/x/feed/dislike/cancel")).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, sent.size());
        assertEquals("3001", sent.get(0).get("id"));
        assertEquals("cb-1", sent.get(0).get("ad_cb"));
        assertEquals("ad_av", sent.get(0).get("goto"));
        assertEquals("4", sent.get(0).get("cm_reason_id"));
    }
}

package com.bilibili.ad.adview.imax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.player.HttpClientHolder;
import app.player.RemoteConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;

/** An ad's iMax page (bilibili://ad/page/imax): the page the server describes, one config at a time. */
@RunWith(RobolectricTestRunner.class)
public class AdIMaxActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("data");
        File dir = new File(data, "mgk/api/open_api/v1/landing_pages");
        dir.mkdirs();
        Files.write(new File(dir, "p1.json").toPath(), ("{\"code\":0,\"data\":{\"template_style\":202,\"config\":["
                + "{\"title\":\"Spring sale\",\"desc\":\"First page\",\"cover\":\"\"},"
                + "{\"title\":\"Spring sale\",\"desc\":\"Second page\",\"cover\":\"\"}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        AppStart.startApp(RuntimeEnvironment.getApplication());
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
    public void aHalfScreenImagePageShowsItsFirstConfigWithTheCounter() throws Exception {
        String ad = Base64.getEncoder().encodeToString("{\"ad_cb\":\"cb-9\"}".getBytes(StandardCharsets.UTF_8));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://ad/page/imax?page_id=p1&data=" + Uri.encode(ad));
        Intent intent = shadowOf(host).getNextStartedActivity();

        AdIMaxActivity page = Robolectric.buildActivity(AdIMaxActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 50 && !texts.contains("1/2 First page"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        }
        assertTrue(texts.toString(), texts.contains("Spring sale"));
        assertTrue(texts.toString(), texts.contains("1/2 First page"));
    }

    @Test
    public void aHalfScreenImagePageSkipsAnEmptyConfig() throws Exception {
        Files.write(new File(folder.getRoot(), "data/mgk/api/open_api/v1/landing_pages/p2.json").toPath(), ("{\"code\":0,\"data\":"
                + "{\"template_style\":202,\"config\":[null,{\"title\":\"Summer sale\",\"desc\":\"Only page\",\"cover\":\"\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        String ad = Base64.getEncoder().encodeToString("{\"ad_cb\":\"cb-9\"}".getBytes(StandardCharsets.UTF_8));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://ad/page/imax?page_id=p2&data=" + Uri.encode(ad));
        Intent intent = shadowOf(host).getNextStartedActivity();

        AdIMaxActivity page = Robolectric.buildActivity(AdIMaxActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 50 && !texts.contains("Summer sale"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        }
        assertTrue(texts.toString(), texts.contains("Summer sale"));
    }
}

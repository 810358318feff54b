package com.bilibili.biligame.ui.gamedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import app.player.GameNavigator;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.AppStart;

/** A game's card opens its detail page (GameNavigator.openGameDetail), which shows the game that the API answers. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;
    private ActivityController<GameDetailActivity> detail;

    @After
    public void stop() {
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aGamesDetailPageShowsTheGameFromTheApi() throws Exception {
        File data = folder.newFolder("data");
        write(data, "game/center/h5/detail/info.json",
                "{\"code\":0,\"data\":{\"gameBaseId\":101,\"title\":\"Moon Town\",\"subTitle\":\"Build a city on the moon\"}}");
        write(data, "game/center/h5/detail/content.json",
                "{\"code\":0,\"data\":{\"summary\":\"A city game\",\"desc\":\"Streets of dust\"}}");
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Fresco.initialize(app);
        AppStart.startApp(app);
        // (the page binds the game download service, which the app's start maps)

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameNavigator.openGameDetail(host, 101);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), started.getComponent().getClassName());

        detail = Robolectric.buildActivity(GameDetailActivity.class, started).setup();
        View root = detail.get().getWindow().getDecorView();
        boolean shown = false;
        for (int i = 0; i < 200 && !shown; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shown = hasText(root, "Moon Town") && hasText(root, "Streets of dust");
        }
        // its header (the info) and its detail tab (the content's description)
        assertTrue("the game and its description show", shown);
        assertEquals("101", server.requested("/game/center/h5/detail/info").get(0).get("game_base_id"));
        assertEquals("101", server.requested("/game/center/h5/detail/content").get(0).get("game_base_id"));
    }

    private static void write(File data, String path, String json) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

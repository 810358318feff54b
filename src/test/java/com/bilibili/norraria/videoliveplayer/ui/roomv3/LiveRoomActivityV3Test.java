package com.bilibili.norraria.videoliveplayer.ui.roomv3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.player.HttpClientHolder;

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
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;

/** The live room: a room's link opens it, and it shows the room's title and its anchor from the live API. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityV3Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() throws Exception {
        AppStart.finishCalls();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aRoomLinkShowsTheRoomsTitleAndAnchor() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getInfoByRoom.json").toPath(), ("{\"code\":0,\"data\":{"
                + "\"room_info\":{\"room_id\":1001,\"uid\":7,\"title\":\"Evening Chat\",\"live_status\":1,\"area_name\":\"Talk\"},"
                + "\"anchor_info\":{\"base_info\":{\"uname\":\"Ann\"}}}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        AppStart.startApp(RuntimeEnvironment.getApplication());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://live/1001"))
                .setClass(RuntimeEnvironment.getApplication(), LiveRoomActivityV3.class);
        LiveRoomActivityV3 room = Robolectric.buildActivity(LiveRoomActivityV3.class, link).setup().get();
        View root = room.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !(texts.contains("Evening Chat") && texts.contains("Ann")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts = AppStart.texts(root, new ArrayList<>());
        }
        assertTrue(server.requested("/live/getInfoByRoom").stream().anyMatch(asked -> "1001".equals(asked.get("room_id"))));
        assertTrue(texts.toString(), texts.contains("Evening Chat"));
        assertTrue(texts.toString(), texts.contains("Ann"));
    }
}

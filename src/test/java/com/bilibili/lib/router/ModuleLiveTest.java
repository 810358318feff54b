package com.bilibili.lib.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3;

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
import app.player.HttpClientHolder;
import tv.danmaku.bili.AppStart;

/** The live router module, as the start installs it: a room's link opens the room, the attention action the "my attention" page. */
@RunWith(RobolectricTestRunner.class)
public class ModuleLiveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stop() throws Exception {
        AppStart.finishCalls();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aRoomLinkOpensTheLiveRoom() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("bilibili://live/1001");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveRoomActivityV3.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theAttentionActionOpensTheFollowedRoomsLiveAndOffline() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getAttentonList.json").toPath(), ("{\"code\":0,\"data\":{\"count\":1,\"attention_test_type\":1,"
                + "\"rooms\":[{\"roomid\":11,\"uid\":5,\"uname\":\"Mika\",\"title\":\"Night Drawing\",\"area_v2_name\":\"Art\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "live/getUnLiveRooms.json").toPath(), ("{\"code\":0,\"data\":{\"has_more\":0,\"total_count\":1,\"no_room_count\":0,"
                + "\"rooms\":[{\"roomid\":12,\"uname\":\"Rin\",\"area_v2_name\":\"Music\"}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = Router.getGlobal().with(host).call("action://live/live-attention-anchor");
        assertEquals(StubSingleFragmentWithToolbarActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class, intent).setup().get();
        List<String> texts = texts(page, "Night Drawing");
        assertTrue(texts.toString(), texts.contains("Night Drawing"));
        assertTrue(texts.toString(), texts.contains("Mika"));
        // the offline rooms follow the live ones, below the screen's fold
        RecyclerView list = page.findViewById(common.R.id.recycler);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        texts = texts(page, "Rin");
        assertTrue(texts.toString(), texts.contains("Rin"));
    }

    private static List<String> texts(Activity page, String wanted) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains(wanted); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        }
        return texts;
    }
}

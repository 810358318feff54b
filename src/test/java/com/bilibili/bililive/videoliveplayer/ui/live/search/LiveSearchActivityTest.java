package com.bilibili.bililive.videoliveplayer.ui.live.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.player.HttpClientHolder;
import com.bilibili.base.BiliContext;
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
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;

/** The live search: a keyword from the live search panel lists the matching rooms and anchors in two tabs. */
@RunWith(RobolectricTestRunner.class)
public class LiveSearchActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aKeywordListsTheMatchingRooms() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/search.json").toPath(), ("{\"code\":0,\"data\":{"
                + "\"room\":{\"total_room\":1,\"total_page\":1,\"list\":[{\"roomid\":21,\"title\":\"Night drawing\",\"uname\":\"Ann\",\"online\":1200}]},"
                + "\"user\":{\"total_user\":1,\"total_page\":1,\"list\":[{\"uid\":7,\"roomid\":21,\"uname\":\"Ann\",\"live_status\":1,\"area_name\":\"Drawing\",\"fans\":30}]}}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Fresco.initialize(RuntimeEnvironment.getApplication());

        LiveSearchActivity page = Robolectric.buildActivity(LiveSearchActivity.class,
                LiveSearchActivity.createIntent("drawing", RuntimeEnvironment.getApplication())).setup().get();
        View root = page.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && !texts.contains("Night drawing"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            texts = AppStart.texts(root, new ArrayList<>());
        }
        assertTrue(texts.toString(), texts.contains("Night drawing"));
        assertTrue(texts.toString(), texts.contains("Ann"));
        assertTrue(server.requested("/live/search").stream().anyMatch(asked -> "drawing".equals(asked.get("keyword"))
                && "all".equals(asked.get("type"))));
        // the bar keeps the keyword
        assertTrue(texts.toString(), texts.contains("drawing"));
    }
}

package com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import android.arch.lifecycle.ViewModelProviders;

import app.player.HttpClientHolder;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomLoadSuccessStateData;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel;
import com.norraria.norraria.liveweb.ui.fragment.LiveWebDialogFragment;
import android.webkit.WebView;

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
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import common.R;

/** A half-screen web page that the room asks for opens with the room's bridge: its params in the page's link, the page's load locking the player's orientation. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomHybridTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() throws Exception {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        AppStart.finishCalls();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHalfScreenPageOpensWithTheRoomsBridge() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Files.write(new File(data, "live/getInfoByRoom.json").toPath(), ("{\"code\":0,\"data\":{\"room_info\":{\"room_id\":1001,\"uid\":7,\"title\":\"Evening Chat\",\"live_status\":1},"
                + "\"anchor_info\":{\"base_info\":{\"uname\":\"Ann\",\"face\":\"" + server.url() + "/face.png\"}}}}").getBytes(StandardCharsets.UTF_8));
        AppStart.startApp(RuntimeEnvironment.getApplication());
        BiliAccount.get(RuntimeEnvironment.getApplication()).loginWithExtras("viewer", "secret", new HashMap<String, String>());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://live/1001"))
                .setClass(RuntimeEnvironment.getApplication(), LiveRoomActivityV3.class);
        LiveRoomActivityV3 room = Robolectric.buildActivity(LiveRoomActivityV3.class, link).setup().get();
        LiveRoomRootViewModel model = ViewModelProviders.of(room).get(LiveRoomRootViewModel.class);
        waitFor(() -> model.getRoomState().getValue() instanceof LiveRoomLoadSuccessStateData);

        LiveRoomHybridViewModel hybrid = (LiveRoomHybridViewModel) model.getViewModelMap().get(LiveRoomHybridViewModel.class);
        hybrid.getDispatchUriEvent().setValue(new UrlRequest("https://video.example/p/html/live-app-pip/index.html?is_live_half_webview=1&hybrid_biz=pip", 0));
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("LiveDialogFragment") != null);

        LiveWebDialogFragment page = (LiveWebDialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveDialogFragment");
        assertNotNull(page);
        Uri loaded = Uri.parse(shadowOf((WebView) page.getView().findViewById(R.id.browser)).getLastLoadedUrl());
        assertEquals("/p/html/live-app-pip/index.html", loaded.getPath());
        assertEquals("1001", loaded.getQueryParameter("roomId"));
        assertEquals("7", loaded.getQueryParameter("anchorId"));
        LiveRoomPlayerViewModel player = (LiveRoomPlayerViewModel) model.getViewModelMap().get(LiveRoomPlayerViewModel.class);
        assertEquals("BasePlayerEventLockOrientation", ((MessageArgsEvent) player.getPlayerEvents().getValue()).getKey());
    }
}

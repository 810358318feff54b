package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import android.arch.lifecycle.ViewModelProviders;

import app.player.HttpClientHolder;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomLoadSuccessStateData;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel;
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils;
import com.bilibili.lib.account.BiliAccount;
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
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import common.R;

/** The room's danmaku setting: the input panel shows the room's colours; a colour picked there is saved and sent with the next danmaku, a locked one tells how to get it. */
@RunWith(RobolectricTestRunner.class)
public class DanmuSettingPanelTest {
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
    public void aColourPickedInTheInputPanelIsSavedAndSentWithTheDanmaku() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getDanmuConfigV3.json").toPath(), ("{\"code\":0,\"data\":{\"mode\":[{\"name\":\"scroll\",\"mode\":1,\"status\":1}],"
                + "\"color\":[{\"color\":16777215,\"status\":1,\"color_name\":\"white\"},{\"color\":16711680,\"status\":1,\"color_name\":\"red\"},"
                + "{\"color\":255,\"status\":0,\"color_name\":\"blue\",\"msg\":\"Reach level 10\"}]}}").getBytes(StandardCharsets.UTF_8));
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

        // the user taps the chat's input: the input panel opens with the room's colours
        room.findViewById(R.id.roomContainerView).findViewById(R.id.input).performClick();
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("LiveRoomInputPanel") != null
                && ((RecyclerView) room.getSupportFragmentManager().findFragmentByTag("LiveRoomInputPanel").getView()
                .findViewById(R.id.recycler_view_danmu_color)).getChildCount() == 3);
        View panel = room.getSupportFragmentManager().findFragmentByTag("LiveRoomInputPanel").getView();
        RecyclerView colours = panel.findViewById(R.id.recycler_view_danmu_color);
        assertTrue(colours.isShown());

        // the locked blue shows its tip and is not saved
        colours.getChildAt(2).performClick();
        waitFor(() -> panel.findViewById(R.id.bubble_layout).getVisibility() == View.VISIBLE);
        assertEquals("Reach level 10", ((android.widget.TextView) panel.findViewById(R.id.bubble_text)).getText().toString());

        colours.getChildAt(1).performClick();
        waitFor(() -> !server.posted("/live/setBarrageSetting").isEmpty());
        assertEquals("16711680", server.posted("/live/setBarrageSetting").get(0).get("color"));
        waitFor(() -> LiveSettingsUtils.getDanmuColor(room) == 16711680);

        ((EditText) panel.findViewById(R.id.input)).setText("hello");
        panel.findViewById(R.id.send).performClick();
        waitFor(() -> !server.posted("/live/sendDanmaku").isEmpty());
        Map<String, String> sent = server.posted("/live/sendDanmaku").get(0);
        assertEquals("hello", sent.get("msg"));
        assertEquals("16711680", sent.get("color"));
    }
}

package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import android.arch.lifecycle.ViewModelProviders;

import app.player.HttpClientHolder;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.GiftSendInfo;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomLoadSuccessStateData;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.LiveRoomBaseKtKt;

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

/** A gift storm's gift sent in the room asks for its beat first: the beats dialog lists the server's beats and sends the gift once one is picked. */
@RunWith(RobolectricTestRunner.class)
public class LiveBeatsDialogTest {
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
    public void aStormGiftIsSentWithTheBeatPickedInItsDialog() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getAppRoomAllBeats.json").toPath(), ("{\"code\":0,\"data\":{\"public\":[{\"id\":\"11\",\"content\":\"Go go go\"}],"
                + "\"info\":{\"svip\":false},\"config\":{\"action\":\"Start the storm\"}}}").getBytes(StandardCharsets.UTF_8));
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

        NorraRiaGiftConfig storm = new NorraRiaGiftConfig();
        storm.mId = 39;
        storm.mName = "Gift storm";
        storm.mCoinType = "gold";
        storm.isSpecialGift = true;
        LiveRoomBaseKtKt.postEventTo(model, new GiftSendInfo(storm, 1, null, null, null));

        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("LiveBeatsDialogFragment") != null
                && ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveBeatsDialogFragment")).getDialog()
                .findViewById(R.id.storm_list) != null
                && ((RecyclerView) ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveBeatsDialogFragment")).getDialog()
                .findViewById(R.id.storm_list)).getChildCount() == 2);
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveBeatsDialogFragment");
        View content = dialog.getDialog().getWindow().getDecorView();
        assertTrue(server.posted("/live/sendGift").isEmpty());
        assertEquals("Gift storm", ((TextView) content.findViewById(R.id.storm_title)).getText().toString());
        assertEquals("Start the storm", ((TextView) content.findViewById(R.id.ok_btn)).getText().toString());
        RecyclerView beats = content.findViewById(R.id.storm_list);
        assertEquals("Go go go", ((TextView) beats.getChildAt(0).findViewById(R.id.beats_content)).getText().toString());

        // sending before a beat is picked is refused
        content.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());

        beats.getChildAt(0).performClick();
        content.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> !server.posted("/live/sendGift").isEmpty());
        assertFalse(server.posted("/live/sendGift").isEmpty());
        assertFalse(dialog.isAdded());
    }
}

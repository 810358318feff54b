package com.bilibili.bililive.videoliveplayer.ui.roomv3.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bilibili.base.BiliContext;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LiveRoomUpdateWalletEvent;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveWallet;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomParamV3;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/** A live room's wallet: the room's wallet events load it from the live API and rewrite it. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomWalletViewModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getMyWallet.json").toPath(),
                "{\"code\":0,\"data\":{\"gold\":120,\"silver\":3400}}".getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stop() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void walletEventsLoadAndRewriteTheRoomWallet() throws Exception {
        LiveRoomParamV3 param = LiveRoomParamV3.fromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://live/7734")));
        LiveRoomData roomData = new LiveRoomData(param);
        new LiveRoomWalletViewModel(roomData);

        roomData.getMainRxData().setValue(new LiveRoomUpdateWalletEvent(-1, -1, true));
        for (int i = 0; i < 100 && roomData.getWalletInfo().getValue() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BiliLiveWallet wallet = roomData.getWalletInfo().getValue();
        assertNotNull(wallet);
        assertEquals(120, wallet.getGold());
        assertEquals(3400, wallet.getSilver());

        roomData.getMainRxData().setValue(new LiveRoomUpdateWalletEvent(300, 5000, false));
        assertEquals(300, roomData.getWalletInfo().getValue().getGold());
        assertEquals(5000, roomData.getWalletInfo().getValue().getSilver());

        // A wallet whose gold is -1 is invalid: later updates leave it as it is.
        roomData.getWalletInfo().getValue().setGold(-1);
        roomData.getMainRxData().setValue(new LiveRoomUpdateWalletEvent(400, 6000, false));
        assertEquals(-1, roomData.getWalletInfo().getValue().getGold());
        assertEquals(5000, roomData.getWalletInfo().getValue().getSilver());
    }

    @Test
    public void aSilverOnlyEventRewritesSilverAndLeavesGold() throws Exception {
        LiveRoomParamV3 param = LiveRoomParamV3.fromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://live/7734")));
        LiveRoomData roomData = new LiveRoomData(param);
        new LiveRoomWalletViewModel(roomData);
        roomData.getMainRxData().setValue(new LiveRoomUpdateWalletEvent(-1, -1, true));
        for (int i = 0; i < 100 && roomData.getWalletInfo().getValue() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // what the silver box award posts: the new silver, gold -1
        roomData.getMainRxData().setValue(new LiveRoomUpdateWalletEvent(-1, 2900, false));
        assertEquals(120, roomData.getWalletInfo().getValue().getGold());
        assertEquals(2900, roomData.getWalletInfo().getValue().getSilver());
    }
}

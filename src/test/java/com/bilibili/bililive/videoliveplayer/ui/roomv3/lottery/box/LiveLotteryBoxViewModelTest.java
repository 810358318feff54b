package com.bilibili.bililive.videoliveplayer.ui.roomv3.lottery.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SpecialGiftEvent;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomSpecialGift;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo.LiveRoomLotteryInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.livebox.BiliLiveboxStatus;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomParamV3;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.GoldBoxEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The room's gift boxes and gift storms, as the room's data and socket events hand them to the box module. */
@RunWith(RobolectricTestRunner.class)
public class LiveLotteryBoxViewModelTest {
    private LiveRoomData roomData;
    private LiveLotteryBoxViewModel viewModel;

    @Before
    public void openRoom() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        LiveRoomParamV3 param = LiveRoomParamV3.fromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://live/7734")));
        roomData = new LiveRoomData(param);
        viewModel = new LiveLotteryBoxViewModel(roomData);
    }

    @Test
    public void aStartingBoxGoesOnToItsNextRoundAndARoundTakesItsNewStatus() {
        BiliLiveboxStatus box = JSON.parseObject("{\"activity_id\":5,\"current_round\":1,\"typeB\":["
                + "{\"round_num\":1,\"status\":0},{\"round_num\":2,\"status\":0}]}", BiliLiveboxStatus.class);
        roomData.getMainRxData().setValue(new GoldBoxEvent(box));
        assertSame(box, viewModel.getGoldBoxStatus().getValue());
        assertEquals(2, box.currentRound);

        // The last round has no next one: the box stays on it.
        roomData.getMainRxData().setValue(new GoldBoxEvent(box));
        assertEquals(2, box.currentRound);

        viewModel.updateGoldBoxRoundStatus(2, 1);
        assertEquals(1, box.roundList.get(1).status);
    }

    @Test
    public void aStormShowsUntilJoinedOrEnded() {
        LiveRoomLotteryInfo joined = JSON.parseObject("{\"storm\":{\"id\":9,\"hasJoined\":1}}", LiveRoomLotteryInfo.class);
        roomData.getLotteryInfo().setValue(joined);
        assertNull(viewModel.getShowStormBeatsView().getValue());

        LiveRoomLotteryInfo open = JSON.parseObject("{\"storm\":{\"id\":9,\"time\":60,\"hasJoined\":0}}", LiveRoomLotteryInfo.class);
        roomData.getLotteryInfo().setValue(open);
        assertEquals(9, viewModel.getShowStormBeatsView().getValue().id);

        NorraRiaRoomSpecialGift ended = JSON.parseObject("{\"39\":{\"id\":9,\"action\":\"end\"}}", NorraRiaRoomSpecialGift.class);
        roomData.getMainRxData().setValue(new SpecialGiftEvent(ended));
        assertNull(viewModel.getShowStormBeatsView().getValue());

        NorraRiaRoomSpecialGift started = JSON.parseObject("{\"39\":{\"id\":11,\"action\":\"start\",\"time\":90}}", NorraRiaRoomSpecialGift.class);
        roomData.getMainRxData().setValue(new SpecialGiftEvent(started));
        assertEquals(11, viewModel.getShowStormBeatsView().getValue().id);
        assertEquals(90, viewModel.getShowStormBeatsView().getValue().balanceTime);
    }
}

package com.bilibili.norraria.videoliveplayer.ui.roomv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.arch.lifecycle.ViewModelProviders;

import app.player.FirstFrameReport;
import app.player.HttpClientHolder;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomLoadErrorStateData;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomLoadSuccessStateData;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomInfo;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.bag.LiveVerticalBagSelector;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.gift.LiveVerticalPropSelector;
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal.QualityAdapter;
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal.QualityItem;
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal.QualityViewHolder;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.adapter.prop.GiftPropAdapter;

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
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import common.R;

/** The live room: a room's link opens it; it loads the room's title and its anchor from the live API and shows the room (normal or vertical), or its error view. */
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

    /** Opens bilibili://live/1001 with the stand-in answering getInfoByRoom with the given room (none when null) and waits for the room's state. */
    private LiveRoomActivityV3 openRoom(String roomInfo) throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        if (roomInfo != null) {
            Files.write(new File(data, "live/getInfoByRoom.json").toPath(), ("{\"code\":0,\"data\":{\"room_info\":" + roomInfo + ","
                    + "\"anchor_info\":{\"base_info\":{\"uname\":\"Ann\",\"face\":\"" + server.url() + "/face.png\"}}}}").getBytes(StandardCharsets.UTF_8));
        }
        AppStart.startApp(RuntimeEnvironment.getApplication());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://live/1001"))
                .setClass(RuntimeEnvironment.getApplication(), LiveRoomActivityV3.class);
        LiveRoomActivityV3 room = Robolectric.buildActivity(LiveRoomActivityV3.class, link).setup().get();
        LiveRoomRootViewModel model = ViewModelProviders.of(room).get(LiveRoomRootViewModel.class);
        for (int i = 0; i < 100 && !(model.getRoomState().getValue() instanceof LiveRoomLoadSuccessStateData
                || model.getRoomState().getValue() instanceof LiveRoomLoadErrorStateData); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requested("/live/getInfoByRoom").stream().anyMatch(asked -> "1001".equals(asked.get("room_id"))));
        return room;
    }

    private static String text(View screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(view.isShown());
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aRoomLinkShowsTheRoomsTitleAndAnchor() throws Exception {
        LiveRoomActivityV3 room = openRoom("{\"room_id\":1001,\"uid\":7,\"title\":\"Evening Chat\",\"live_status\":1,\"area_name\":\"Talk\"}");
        LiveRoomRootViewModel model = ViewModelProviders.of(room).get(LiveRoomRootViewModel.class);
        NorraRiaRoomInfo info = model.getRoomData().getRoomInfo();
        assertEquals("Evening Chat", info.essentialInfo.title);
        assertEquals("Ann", info.anchorInfo.baseInfo.uName);
        View screen = room.findViewById(R.id.roomContainerView);
        assertEquals("Evening Chat", text(screen, R.id.top_title));
        assertTrue(((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount() >= 3);
        assertEquals("Ann", text(screen, R.id.author));
        assertTrue(screen.findViewById(R.id.input).isShown());
    }

    @Test
    public void aVerticalRoomShowsItsAnchorDanmakuInputAndGiftEntry() throws Exception {
        View screen = openRoom("{\"room_id\":1001,\"uid\":7,\"title\":\"Evening Chat\",\"live_status\":1,\"live_screen_type\":1}")
                .findViewById(R.id.roomContainerView);
        assertEquals("Ann", text(screen, R.id.anchor_nickname));
        assertTrue(screen.findViewById(R.id.live_send_danmaku).isShown());
        assertTrue(screen.findViewById(R.id.live_send_gift).isShown());
    }

    @Test
    public void theGiftButtonOpensThePanelWithItsPropAndPackageTabs() throws Exception {
        LiveRoomActivityV3 room = openRoom("{\"room_id\":1001,\"uid\":7,\"title\":\"Evening Chat\",\"live_status\":1,\"live_screen_type\":1}");
        room.findViewById(R.id.live_send_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager tabs = room.findViewById(R.id.gift_panel_pager);
        assertTrue(tabs.isShown());
        assertEquals(2, tabs.getAdapter().getCount());
        // the prop tab and, beside it, the package tab are laid out with their selectors
        assertTrue(tabs.getChildAt(0).findViewById(R.id.selector) instanceof LiveVerticalPropSelector);
        assertTrue(tabs.getChildAt(1).findViewById(R.id.selector) instanceof LiveVerticalBagSelector);
    }

    @Test
    public void aRoomTheServerLacksShowsTheErrorView() throws Exception {
        LiveRoomActivityV3 room = openRoom(null);
        assertEquals(View.GONE, room.findViewById(R.id.roomContainerView).getVisibility());
        assertTrue(text(room.findViewById(R.id.roomErrorView), R.id.error_tips).length() > 0);
    }

    @Test
    public void aQualityPickedInThePlayersListStaysPickedWhenTheListBindsAgain() {
        List<QualityItem> picked = new ArrayList<>();
        QualityAdapter adapter = new QualityAdapter(picked::add);
        adapter.setQualities(new ArrayList<>(Arrays.asList(new QualityItem("2", "Low"), new QualityItem("4", "High"))), "2");
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());
        QualityViewHolder low = adapter.onCreateViewHolder(list, 0);
        QualityViewHolder high = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(low, 0);
        adapter.onBindViewHolder(high, 1);
        assertTrue(low.getQualityText().isSelected());

        high.getQualityText().performClick();
        assertEquals("4", picked.get(0).getValue());
        // the rows bind again, as on a scroll or a data change: the picked one stays highlighted
        adapter.onBindViewHolder(low, 0);
        adapter.onBindViewHolder(high, 1);
        assertTrue(high.getQualityText().isSelected());
        assertFalse(low.getQualityText().isSelected());
    }

    @Test
    public void aGiftCellThatHeldAnEmptySlotShowsTheGiftItIsBoundTo() {
        NorraRiaGiftConfig empty = new NorraRiaGiftConfig();
        NorraRiaGiftConfig gift = new NorraRiaGiftConfig();
        gift.mId = 1;
        gift.mName = "Star";
        GiftPropAdapter adapter = new GiftPropAdapter(PlayerScreenMode.VERTICAL_THUMB);
        adapter.setGifts(Arrays.asList(empty, gift));
        RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(cell, 0);
        // the cell is reused for the gift, as on a scroll or a new list
        adapter.onBindViewHolder(cell, 1);
        assertEquals(View.VISIBLE, cell.itemView.getVisibility());
    }

    @Test
    public void aFirstFrameReportWithoutAFirstFrameTakesTheAbnormalLayoutAndAnHlsOneTheNormal() {
        FirstFrameReport report = new FirstFrameReport();
        report.setFirstFrameState(false, false);
        assertTrue(report.toJson().contains("\"load_playview_to_parse_playurl\""));
        report.setFirstFrameState(false, true);
        assertTrue(report.toJson().contains("\"request_playurl\""));
    }
}

package com.bilibili.bililive.videoliveplayer.ui.live.home;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The live home's rows: each module of the page as the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class LiveHomeAdapterTest {
    private static String cards(int from, int count) {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "" : ",").append("{\"roomid\":").append(from + i).append('}');
        }
        return builder.append(']').toString();
    }

    @Test
    public void modulesBecomeRowsInTheirOrder() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        NorraRiaHomePage page = JSON.parseObject("{\"interval\":60,\"is_tianma\":0,"
                + "\"banner\":[{\"module_info\":{\"id\":1,\"sort\":1},\"list\":" + cards(100, 1) + "}],"
                + "\"hour_rank\":[{\"module_info\":{\"id\":5,\"sort\":2},\"list\":[]}],"
                + "\"my_idol\":[{\"module_info\":{\"id\":2,\"sort\":3},\"extra_info\":{\"attention_count\":3},\"list\":" + cards(300, 3) + "}],"
                + "\"room_list\":[{\"module_info\":{\"id\":3,\"type\":6,\"count\":40,\"sort\":4},\"list\":" + cards(400, 7) + "},"
                + "{\"module_info\":{\"id\":4,\"type\":1,\"sort\":5,\"is_square\":true},\"list\":" + cards(500, 3) + "}]}",
                NorraRiaHomePage.class);
        LiveHomeAdapter adapter = new LiveHomeAdapter();
        adapter.setHomePage(page);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(adapter.getItem(i).getClass().getSimpleName());
        }
        List<String> expected = new ArrayList<>();
        // the banner; the hour rank without cards is left out; the followed anchors' head and
        // two of their three cards (an odd card is dropped)
        expected.add("ModuleBanner");
        expected.add("ModuleAttentions");
        expected.add("AttentionCardItem");
        expected.add("AttentionCardItem");
        // a paged room module: its head, its first page of six rooms and the "more" row
        expected.add("ModuleRoomsItem");
        for (int i = 0; i < 6; i++) expected.add("LiveHomeCardItem");
        expected.add("ModuleMoreItem");
        // a plain square-card module: its title and two of its three cards; the list's last row
        expected.add("ModuleRoomsHeader");
        expected.add("SquareCardItem");
        expected.add("SquareCardItem");
        expected.add("LiveHomeItem");
        assertEquals(expected, rows);

        assertEquals("300,301", adapter.getAttentionIds());
        assertEquals(2, ((NorraRiaHomePage.ModuleAttentions) adapter.getItem(1)).getDisplayCardCount());
        assertEquals(40, ((ModuleMoreItem) adapter.getItem(11)).getCount());

        // the paged module has a single page: asking for more rooms only tells that there are none
        adapter.loadMoreRooms();
        assertEquals(RuntimeEnvironment.getApplication().getString(tv.danmaku.bili.R.string.live_home_no_more_rooms_tips),
                ShadowToast.getTextOfLatestToast());
        assertEquals(rows.size(), adapter.getItemCount());
    }
}

package com.bilibili.norraria.videoliveplayer.ui.live.attention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.norraria.videoliveplayer.net.beans.LiveAttentionClose;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttention;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionClose;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The "my attention" page's presenter and list: the followed anchors who are live come first, then
 * the page of those who are not, with their count; the sort and filter rules fall back to the last
 * ones saved when they fail to load.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAttentionPresenterTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theLiveAnchorsComeFirstThenTheOfflinePageWithItsCounts() throws Exception {
        api.answer("live/getAttentonList.json", "{\"code\":0,\"data\":{\"count\":2,\"attention_test_type\":1,\"rooms\":["
                + "{\"roomid\":5,\"title\":\"Morning radio\",\"uname\":\"Ana\"},{\"roomid\":6,\"title\":\"Chess\",\"uname\":\"Ben\"}]}}");
        api.answer("live/getUnLiveRooms.json", "{\"code\":0,\"data\":{\"has_more\":0,\"total_count\":1,\"no_room_count\":3,"
                + "\"rooms\":[{\"roomid\":9,\"uname\":\"Cai\",\"live_time_desc\":\"2 days ago\"}]}}");
        api.start();
        Page page = new Page();
        MyAttentionPresenter presenter = new MyAttentionPresenter(page);

        presenter.loadAttentionRooms();
        BangumiTestSupport.waitFor(() -> page.close != null);
        assertEquals(2, page.count);
        assertEquals(2, page.live.attentions.size());
        assertTrue(page.refreshing);

        AttentionItemBuilder list = new AttentionItemBuilder();
        list.buildAttentionItems(page.live, null);
        list.buildCloseItems(page.close, true, presenter.getHasNext());
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            items.add(list.getItem(i));
        }
        // the live ones in the page's form (test type 1), the offline count, the offline rooms
        // numbered from 1, and the never-live count below the last page
        assertEquals("Morning radio", ((AttentionLiveItem) items.get(0)).getData().title);
        assertTrue(items.get(1) instanceof AttentionLiveItem);
        assertEquals(1, ((AttentionCounts) items.get(2)).getCount());
        assertEquals(1, ((LiveAttentionClose) items.get(3)).reportPosition);
        assertEquals(3, ((NeverLiveCount) items.get(4)).getNeverLiveCount());
    }

    @Test
    public void theRulesThatFailToLoadAreTheLastOnesSaved() throws Exception {
        File config = new File(api.getRoot(), "data/live/getSortFilterConfig.json");
        api.answer("live/getSortFilterConfig.json", "{\"code\":0,\"data\":{\"sort\":[{\"id\":0,\"title\":\"Default\"},{\"id\":2,\"title\":\"Newest\"}],"
                + "\"filter\":[{\"id\":0,\"title\":\"All\"}]}}");
        api.start();
        Page page = new Page();
        new MyAttentionPresenter(page).getLoader();
        BangumiTestSupport.waitFor(() -> page.config != null);
        assertEquals("Newest", page.config.sortConfigs.get(1).title);

        // the rules' request fails now: the page gets the rules it saw last
        Files.delete(config.toPath());
        page.config = null;
        new MyAttentionPresenter(page).getLoader();
        BangumiTestSupport.waitFor(() -> page.config != null);
        assertEquals("Newest", page.config.sortConfigs.get(1).title);
        assertEquals(0, page.refreshes);
    }

    /** The page as the presenter sees it. */
    private static class Page implements AttentionView {
        int count = -1;
        NorraRiaAttention live;
        NorraRiaAttentionClose close;
        NorraRiaAttentionConfig config;
        boolean refreshing;
        int refreshes;

        @Override public void showCount(int count) { this.count = count; }
        @Override public void showAttention(NorraRiaAttention attention, boolean loadMore) { live = attention; }
        @Override public void showClose(NorraRiaAttentionClose close) { this.close = close; }
        @Override public void showConfig(NorraRiaAttentionConfig config) { this.config = config; }
        @Override public void showRefreshing(boolean showing) { refreshing = showing; }
        @Override public void refresh() { refreshes++; }
        @Override public void onError(Throwable t) { }
        @Override public boolean hasMore() { return false; }
        @Override public void setLoading(boolean loading) { }
    }
}

package com.bilibili.bplus.clipvideo.ui.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The clip zone that its link opens (bilibili://cliparea): the recommended clips that the API's
 * index gives, as cards with their uploader and text; a card opens that clip's page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipVideoActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theZoneLinkListsTheRecommendedClips() throws Exception {
        api.answer("clip/v1/video/index.json", "{\"code\":0,\"data\":{\"has_more\":false,\"next_offset\":\"\",\"items\":[{"
                + "\"user\":{\"uid\":9,\"name\":\"Mika\",\"head_url\":\"http://i0.example/m.jpg\"},"
                + "\"item\":{\"id\":42,\"description\":\"river at dawn\",\"tags\":[\"nature\"],\"width\":720,\"height\":1280,"
                + "\"cover\":{\"default\":\"http://i0.example/42.jpg\"}}}]}}");
        api.answer("clip/v1/video/banner.json", "{\"code\":0,\"data\":[]}");
        ApiServer server = api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://cliparea");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ClipVideoActivity.class.getName(), intent.getComponent().getClassName());
        ClipVideoActivity zone = Robolectric.buildActivity(ClipVideoActivity.class, intent).setup().get();

        ViewPager pager = zone.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView list = ((ClipVideoFragment) zone.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof ClipVideoFragment).findFirst().get()).recyclerView;
        // the rank's row, then the clip's card
        BangumiTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        Map<String, String> asked = server.requested("/clip/v1/video/index").get(0);
        assertEquals("10", asked.get("page_size"));
        BangumiTestSupport.layout(list);
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Mika"));
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.contains("river at dawn")));

        // the card opens its clip's page
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemContainer).performClick();
        Intent clip = shadowOf(zone).getNextStartedActivity();
        assertEquals(ClipDetailActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(42L, clip.getLongExtra("clip_biz_video_id", 0));
    }
}

package com.bilibili.bplus.clipvideo.ui.tops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The clip rank that its link opens (activity://clip/go-to-clip-top): the API's rank tags, the
 * second of which is chosen first, and that tag's ranked clips.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipTopListActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theRankLinkListsTheSecondTagsClips() throws Exception {
        api.answer("board/v1/ranking/toptag.json", "{\"code\":0,\"data\":{\"tags\":[\"all\",\"dance\",\"food\"]}}");
        api.answer("board/v1/ranking/top.json", "{\"code\":0,\"data\":{\"has_more\":false,\"next_offset\":\"\",\"items\":[{"
                + "\"user\":{\"uid\":9,\"name\":\"Mika\",\"head_url\":\"http://i0.example/m.jpg\"},"
                + "\"item\":{\"id\":42,\"description\":\"spin on the roof\",\"tags\":[\"dance\"],\"width\":720,\"height\":1280,"
                + "\"cover\":{\"default\":\"http://i0.example/42.jpg\"}}}]}}");
        ApiServer server = api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("activity://clip/go-to-clip-top");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ClipTopListActivity.class.getName(), intent.getComponent().getClassName());
        ClipTopListActivity rank = Robolectric.buildActivity(ClipTopListActivity.class, intent).setup().get();

        BangumiTestSupport.waitFor(() -> !server.requested("/board/v1/ranking/top").isEmpty());
        Map<String, String> asked = server.requested("/board/v1/ranking/top").get(0);
        assertEquals("dance", asked.get("tag"));
        RecyclerView list = rank.findViewById(R.id.recycler);
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            return AppStart.texts(list, new ArrayList<>()).contains("Mika");
        });
    }
}

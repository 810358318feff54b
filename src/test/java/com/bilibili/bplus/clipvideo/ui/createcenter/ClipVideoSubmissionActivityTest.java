package com.bilibili.bplus.clipvideo.ui.createcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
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

import app.player.ClipContributeFragment;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The clip creative centre that its link opens (activity://clip/creative_center): the tabs of the
 * user's submissions and drafts, and the submissions that the API gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipVideoSubmissionActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theCentreListsTheSubmissions() throws Exception {
        api.answer("clip/v1/video/my.json", "{\"code\":0,\"data\":{\"has_more\":0,\"next_offset\":\"\","
                + "\"user\":{\"uid\":9,\"name\":\"Mika\"},"
                + "\"items\":[{\"id\":42,\"description\":\"my first clip\",\"video_time\":15,\"watched_num\":3,"
                + "\"cover\":{\"default\":\"http://i0.example/42.jpg\"}}]}}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("activity://clip/creative_center");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ClipVideoSubmissionActivity.class.getName(), intent.getComponent().getClassName());
        ClipVideoSubmissionActivity centre = Robolectric.buildActivity(ClipVideoSubmissionActivity.class, intent).setup().get();

        ViewPager pager = centre.findViewById(R.id.pager);
        assertEquals("我的投稿", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("草稿箱", pager.getAdapter().getPageTitle(1).toString());
        RecyclerView list = centre.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof ClipContributeFragment).findFirst().get()
                .getView().findViewById(R.id.video_recycler);
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            return AppStart.texts(list, new ArrayList<>()).contains("my first clip");
        });
    }
}

package com.bilibili.bangumi.ui.page.timeline;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.player.BangumiRouter;
import app.player.R;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The release timeline: a tab a day, today's first, with the clock row after what has aired; another day's tab shows its seasons. */
@RunWith(RobolectricTestRunner.class)
public class BangumiNewTimelineActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    private BangumiNewTimelineActivity open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openTimeline(host);
        Intent opened = shadowOf(host).getNextStartedActivity();
        BangumiNewTimelineActivity page = Robolectric.buildActivity(BangumiNewTimelineActivity.class, opened).setup().get();
        TabLayout tabs = page.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        return page;
    }

    @Test
    public void todaysSeasonsShowAroundTheClockAndATabShowsItsDay() throws Exception {
        api.answer("pgc/app/timeline.json", "{\"code\":0,\"data\":["
                + "{\"date\":\"12-13\",\"is_today\":false,\"seasons\":[{\"season_id\":3,\"title\":\"Rain\",\"pub_time\":\"10:00\",\"pub_ts\":1,\"published\":true,\"pub_index\":\"第2话\"}]},"
                + "{\"date\":\"12-14\",\"is_today\":true,\"seasons\":[{\"season_id\":5,\"title\":\"Sky\",\"pub_time\":\"00:00\",\"pub_ts\":1,\"published\":true,\"pub_index\":\"第5话\",\"follow\":true},"
                + "{\"season_id\":6,\"title\":\"Wind\",\"pub_time\":\"23:59\",\"pub_ts\":4102444800,\"published\":false,\"pub_index\":\"第1话\"}]}]}");
        api.start();
        Router.getGlobal().install(ModuleBangumi.class);

        BangumiNewTimelineActivity page = open();
        TabLayout tabs = page.findViewById(R.id.tabs);
        RecyclerView list = page.findViewById(R.id.recycler);
        assertEquals(1, tabs.getSelectedTabPosition());

        // the aired season, the clock, the season to come, the guide
        assertEquals(4, list.getAdapter().getItemCount());
        layout(list);
        assertEquals("已追Sky", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("第1话", ((TextView) list.getChildAt(2).findViewById(R.id.sub_title)).getText().toString());

        tabs.getTabAt(0).select();
        assertEquals(1, list.getAdapter().getItemCount());
        layout(list);
        assertEquals("Rain", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aClosedGuideStaysClosed() throws Exception {
        api.answer("pgc/app/timeline.json", "{\"code\":0,\"data\":[{\"date\":\"12-14\",\"is_today\":true,"
                + "\"seasons\":[{\"season_id\":5,\"title\":\"Sky\",\"pub_time\":\"00:00\",\"pub_ts\":1,\"published\":true}]},"
                + "{\"date\":\"12-15\",\"is_today\":false,\"seasons\":[]}]}");
        api.start();
        Router.getGlobal().register("activity://bangumi/newtimeline/", BangumiNewTimelineActivity.class);

        RecyclerView list = open().findViewById(R.id.recycler);
        // the season, the clock, the guide
        assertEquals(3, list.getAdapter().getItemCount());
        layout(list);
        list.getChildAt(2).findViewById(R.id.imageView).performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        RecyclerView again = open().findViewById(R.id.recycler);
        assertEquals(2, again.getAdapter().getItemCount());
    }
}

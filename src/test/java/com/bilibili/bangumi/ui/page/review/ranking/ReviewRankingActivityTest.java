package com.bilibili.bangumi.ui.page.review.ranking;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import apiserver.ApiServer;

/** The review ranking: its regions beside the selected region's works, best first; a region's tap loads its own. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRankingActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theRankingListsTheFirstRegionsWorksAndARegionLoadsItsOwn() throws Exception {
        api.answer("pgc/review/rank/regions.json", "{\"code\":0,\"data\":[{\"id\":1,\"name\":\"番剧\"},{\"id\":2,\"name\":\"电影\"}]}");
        api.answer("pgc/review/rank/list.json", "{\"code\":0,\"data\":[{\"media_id\":28,\"title\":\"Sky\",\"cover\":\"\","
                + "\"rating\":{\"score\":9.5,\"count\":1200}},{\"media_id\":29,\"title\":\"Rain\",\"cover\":\"\"}]}");
        ApiServer server = api.start();
        Router.getGlobal().install(ModuleBangumi.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openReviewRanking(host, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        ReviewRankingActivity page = Robolectric.buildActivity(ReviewRankingActivity.class, opened).setup().get();
        RecyclerView regions = page.findViewById(R.id.ranking_list_view);
        RecyclerView works = page.findViewById(R.id.recycler);
        waitFor(() -> works.getAdapter() != null && works.getAdapter().getItemCount() == 2);
        assertEquals("1", server.requested("/pgc/review/rank/list").get(0).get("region"));
        assertEquals("评分榜", page.getTitle().toString());

        layout(works);
        View first = works.getChildAt(0);
        assertEquals("1", ((TextView) first.findViewById(R.id.ranking)).getText().toString());
        assertEquals("Sky", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, works.getChildAt(1).findViewById(R.id.score).getVisibility());

        layout(regions);
        regions.getChildAt(1).performClick();
        waitFor(() -> server.requested("/pgc/review/rank/list").size() == 2);
        assertEquals("2", server.requested("/pgc/review/rank/list").get(1).get("region"));
    }
}

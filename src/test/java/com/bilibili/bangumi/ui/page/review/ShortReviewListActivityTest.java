package com.bilibili.bangumi.ui.page.review;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.player.BangumiRouter;
import app.player.R;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** A work's short reviews, opened through their route: the user's own review first, then the rest. */
@RunWith(RobolectricTestRunner.class)
public class ShortReviewListActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theShortReviewsShowTheUsersOwnFirst() throws Exception {
        api.answer("pgc/review/short/list.json", "{\"code\":0,\"data\":{\"total\":2,\"next\":\"\","
                + "\"mine\":{\"review_id\":2,\"content\":\"Mine\",\"author\":{\"uname\":\"Me\",\"avatar\":\"\"}},"
                + "\"list\":[{\"review_id\":1,\"content\":\"Nice\",\"author\":{\"uname\":\"Ann\",\"avatar\":\"\"}}]}}");
        ApiServer server = api.start();
        Router.getGlobal().install(ModuleBangumi.class);

        ReviewMediaDetail work = new ReviewMediaDetail();
        work.mediaId = 28;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openShortReviewList(host, work, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        ShortReviewListActivity page = Robolectric.buildActivity(ShortReviewListActivity.class, opened).setup().get();
        RecyclerView list = ((ReviewListFragment4) page.getSupportFragmentManager().getFragments().get(0)).getRecyclerView();
        // the two reviews and the footer
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("28", server.requested("/pgc/review/short/list").get(0).get("media_id"));
        assertEquals("短评", page.getTitle().toString());

        layout(list);
        assertEquals("Me", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Ann", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }
}

package com.bilibili.bangumi.ui.page.review;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** A work's review page, opened by its media id: the work, its score, and its reviews with a link to the rest. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDetailActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    private ReviewDetailActivity open() {
        Router.getGlobal().install(ModuleBangumi.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openReviewDetail(host, 28, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ReviewDetailActivity.class, opened).setup().get();
    }

    @Test
    public void theWorksPageShowsItsScoreAndReviews() throws Exception {
        api.answer("pgc/review/app/media/detail.json", "{\"code\":0,\"data\":{\"media_id\":28,\"title\":\"Sky\",\"cover\":\"\","
                + "\"type\":1,\"type_name\":\"番剧\",\"rating\":{\"score\":9.5,\"count\":1200},\"evaluate\":\"A story\","
                + "\"long_review\":{\"total\":3,\"list\":[{\"review_id\":1,\"title\":\"Great\",\"content\":\"Long text\","
                + "\"author\":{\"uname\":\"Ann\",\"avatar\":\"\"}}]},\"short_review\":{\"total\":0,\"list\":[]}}}");
        ApiServer server = api.start();

        ReviewDetailActivity page = open();
        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> "Sky".contentEquals(page.getTitle()));
        assertEquals("28", server.requested("/pgc/review/app/media/detail").get(0).get("media_id"));

        layout(list);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("9.5"));
        assertTrue(texts.toString(), texts.contains("Great"));
        assertTrue(texts.toString(), texts.contains("查看全部3条长评"));
        assertTrue(texts.toString(), texts.contains("还没有短评，来写第一条吧"));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndATapLoadsAgain() throws Exception {
        ApiServer server = api.start();
        ReviewDetailActivity page = open();
        RecyclerView list = page.findViewById(R.id.recycler);
        // the header and the loading row, which shows the error once the load has failed
        String error = page.getString(R.string.loading_image_view_error);
        waitFor(() -> {
            layout(list);
            return texts(list).contains(error);
        });
        api.answer("pgc/review/app/media/detail.json", "{\"code\":0,\"data\":{\"media_id\":28,\"title\":\"Sky\"}}");
        list.getChildAt(1).performClick();
        waitFor(() -> "Sky".contentEquals(page.getTitle()));
        assertEquals(2, server.requested("/pgc/review/app/media/detail").size());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

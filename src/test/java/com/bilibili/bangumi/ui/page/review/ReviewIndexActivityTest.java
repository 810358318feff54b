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

/** The review home: its sections from the index, then the recommended reviews, paged by cursor. */
@RunWith(RobolectricTestRunner.class)
public class ReviewIndexActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    private static final String INDEX = "{\"code\":0,\"data\":{\"hot_medias\":[{\"media_id\":28,\"title\":\"Sky\",\"cover\":\"\",\"score\":9.5},"
            + "{\"media_id\":29,\"title\":\"Rain\",\"cover\":\"\",\"score\":0}],"
            + "\"topics\":[{\"title\":\"Summer picks\",\"cover\":\"\",\"link\":\"\"}]}}";

    private ReviewHomeActivity open() {
        Router.getGlobal().install(ModuleBangumi.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openReviewHome(host, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ReviewHomeActivity.class, opened).setup().get();
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void theHomeShowsTheHotWorksTopicsAndRecommendedReviews() throws Exception {
        api.answer("pgc/review/app/index.json", INDEX);
        api.answer("pgc/review/app/recommend.json", "{\"code\":0,\"data\":[{\"review_id\":7,\"title\":\"A quiet film\","
                + "\"content\":\"Worth it\",\"cursor\":\"c7\",\"author\":{\"uname\":\"Ann\"},\"media\":{\"media_id\":28,\"title\":\"Sky\"}}]}");
        ApiServer server = api.start();

        ReviewHomeActivity page = open();
        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && server.requested("/pgc/review/app/recommend").size() == 1);
        waitFor(() -> {
            layout(list);
            return texts(list, new ArrayList<>()).contains("A quiet film");
        });
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("热门作品"));
        assertTrue(shown.toString(), shown.contains("Sky"));
        assertTrue(shown.toString(), shown.contains("9.5"));
        assertTrue(shown.toString(), shown.contains("Summer picks"));
        assertTrue(shown.toString(), shown.contains("点评动态"));
        assertEquals("", server.requested("/pgc/review/app/recommend").get(0).get("cursor"));
    }
}

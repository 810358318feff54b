package com.bilibili.bangumi.ui.page.review;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import app.player.BangumiRouter;

/** The editors' picks (the review index's "more"): their long reviews and, in the other tab, their topics. */
@RunWith(RobolectricTestRunner.class)
public class ReviewEditorRecommendActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theEditorsPicksShowTheirLongReviewsAndTopics() throws Exception {
        api.answer("pgc/review/app/recommend.json", "{\"code\":0,\"data\":[{\"review_id\":7,\"title\":\"A quiet film\","
                + "\"content\":\"Worth it\",\"cursor\":\"c7\",\"author\":{\"uname\":\"Ann\"},\"media\":{\"media_id\":28,\"title\":\"Sky\"}}]}");
        api.answer("pgc/review/app/topic.json", "{\"code\":0,\"data\":[{\"title\":\"Summer picks\",\"cover\":\"\",\"link\":\"\",\"cursor\":\"t1\"}]}");
        ApiServer server = api.start();
        Router.getGlobal().install(ModuleBangumi.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openRecommendReview(host, 35);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ReviewEditorRecommendActivity.class.getName(), opened.getComponent().getClassName());
        ReviewEditorRecommendActivity page = Robolectric.buildActivity(ReviewEditorRecommendActivity.class, opened).setup().get();

        View root = page.getWindow().getDecorView();
        waitFor(() -> {
            layout(root);
            return texts(root, new ArrayList<>()).contains("A quiet film");
        });
        assertEquals("", server.requested("/pgc/review/app/recommend").get(0).get("cursor"));
        ViewPager pager = page.findViewById(app.player.R.id.pager);
        pager.setCurrentItem(1);
        waitFor(() -> {
            layout(root);
            return texts(root, new ArrayList<>()).contains("Summer picks");
        });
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
}

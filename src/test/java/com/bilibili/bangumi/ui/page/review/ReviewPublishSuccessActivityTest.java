package com.bilibili.bangumi.ui.page.review;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.R;
import app.player.BangumiRouter;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bangumi.data.page.review.ReviewMediaBase;
import com.bilibili.bangumi.data.page.review.ReviewPublishInfo;
import com.bilibili.bangumi.data.page.review.UserReview;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page after a review is published: the review as a card to share, signed or anonymous. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPublishSuccessActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theCardShowsTheWorkAndTheReviewAndGoesAnonymous() throws Exception {
        api.start();
        ReviewPublishInfo info = new ReviewPublishInfo();
        info.mediaInfo = new ReviewMediaBase();
        info.mediaInfo.title = "Sky";
        info.mediaInfo.typeName = "Anime";
        info.mediaInfo.shareUrl = "https://m.example/review/28";
        info.publishReview = new ReviewPublishInfo.PublishReview();
        info.publishReview.review = new UserReview();
        info.publishReview.review.reviewType = 1;
        info.publishReview.review.reviewTitle = "A quiet film";
        info.publishReview.review.reviewContent = "Worth it,\n see it";
        info.publishReview.score = 8;

        Router.getGlobal().install(ModuleBangumi.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openPublishSuccess(host, info, 1);
        Intent opened = shadowOf(host).getNextStartedActivity();
        ReviewPublishSuccessActivity page = Robolectric.buildActivity(ReviewPublishSuccessActivity.class, opened).setup().get();

        assertEquals("Sky", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("Anime", ((TextView) page.findViewById(R.id.type)).getText().toString());
        assertEquals("A quiet film", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("Worthit,seeit", ((TextView) page.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.qr_layout).getVisibility());

        ((CheckBox) page.findViewById(R.id.anonymous)).setChecked(true);
        assertEquals("我", ((TextView) page.findViewById(R.id.infos)).getText().toString());
    }
}

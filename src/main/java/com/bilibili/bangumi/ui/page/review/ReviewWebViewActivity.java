package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.bangumi.ui.page.review.web.ReviewWebUrls;

import tv.danmaku.bili.ui.webview.MWebActivity;

/**
 * The review web pages (activity://bangumi/review/web/), in the app's web container: WEB_TYPE 1 a
 * long review (MEDIA_ID, REVIEW_ID: ReviewWebUrls.buildReviewUrl), 2 the reviews' opening page, 3 the
 * review rules, at the paths that their links have (ReviewUrlPatterns) on the review pages' host.
 */
public class ReviewWebViewActivity extends MWebActivity {

    public static Intent createIntent(Context context, int mediaId, int reviewId, int webType) {
        Intent intent = createIntent(context, webType);
        intent.putExtra("MEDIA_ID", mediaId);
        intent.putExtra("REVIEW_ID", reviewId);
        return intent;
    }

    public static Intent createIntent(Context context, int webType) {
        Intent intent = new Intent(context, ReviewWebViewActivity.class);
        intent.putExtra("WEB_TYPE", webType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the container loads the intent's data: the page of the type
        Intent intent = getIntent();
        if (intent.getData() == null) {
            Uri page = pageOf(intent.getIntExtra("WEB_TYPE", 0), intent.getIntExtra("MEDIA_ID", 0), intent.getIntExtra("REVIEW_ID", 0));
            intent.setData(page);
        }
        super.onCreate(savedInstanceState);
    }

    private Uri pageOf(int webType, int mediaId, int reviewId) {
        Uri review = Uri.parse(ReviewWebUrls.buildReviewUrl(this, mediaId, reviewId));
        switch (webType) {
            case 1:
                return review;
            case 2:
                return review.buildUpon().path("/review/extra/opening").clearQuery().build();
            case 3:
                return review.buildUpon().path("/review/extra/rules").clearQuery().build();
            default:
                return null;
        }
    }
}

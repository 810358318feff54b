package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.player.ResourceIds2;

import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * A work's long reviews (activity://bangumi/review/long-list/, https://www.bilibili.com/bangumi/media/{mediaId}):
 * the review list of the work under REVIEW_MEDIA_DETAIL, or of the work whose id is MEDIA_ID.
 */
public class LongReviewListActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context, int mediaId, int from) {
        Intent intent = new Intent(context, LongReviewListActivity.class);
        intent.putExtra("MEDIA_ID", mediaId);
        intent.putExtra("FROM", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            ReviewMediaDetail detail = intent.getParcelableExtra("REVIEW_MEDIA_DETAIL");
            if (detail == null) {
                detail = new ReviewMediaDetail();
                detail.mediaId = intent.getIntExtra("MEDIA_ID", 0);
            }
            ReviewListFragment list = ReviewListFragment.newInstance(detail, intent.getBooleanExtra("NEED_FOLD", false), intent.getIntExtra("FROM", 0));
            getSupportFragmentManager().beginTransaction().add(ResourceIds2.Id.content_layout, list).commit();
        }
    }
}

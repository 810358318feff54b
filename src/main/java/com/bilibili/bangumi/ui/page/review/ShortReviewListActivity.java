package com.bilibili.bangumi.ui.page.review;

import android.os.Bundle;

import app.player.ResourceIds2;

import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * A work's short reviews (activity://bangumi/review/short-list/): the review list of the work under
 * REVIEW_MEDIA_DETAIL.
 */
public class ShortReviewListActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            ReviewMediaDetail detail = getIntent().getParcelableExtra("REVIEW_MEDIA_DETAIL");
            ReviewListFragment4 list = ReviewListFragment4.newInstance(detail, getIntent().getIntExtra("FROM", 0));
            getSupportFragmentManager().beginTransaction().add(ResourceIds2.Id.content_layout, list).commit();
        }
    }
}

package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.player.ResourceIds2;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * A work's review page (activity://bangumi/review/review-detail/), opened by the work's media id.
 */
public class ReviewDetailActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context, int mediaId) {
        Intent intent = new Intent(context, ReviewDetailActivity.class);
        intent.putExtra("media_id", mediaId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}

package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.player.ResourceIds2;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * The review web pages (activity://bangumi/review/web/): WEB_TYPE 1 a long review (MEDIA_ID,
 * REVIEW_ID), 2 the long review editor, 3 the review rules.
 */
public class ReviewWebViewActivity extends BaseToolbarActivity {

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
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }
}

package com.bilibili.bangumi.ui.page.review;

import android.os.Bundle;

import app.player.ResourceIds2;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * The review home (activity://bangumi/review/index, bilibili://pgc/review/index): its sections in
 * {@link ReviewIndexFragment}.
 */
public class ReviewIndexActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceIds2.Id.content_layout, new ReviewIndexFragment()).commit();
        }
    }
}

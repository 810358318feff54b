package com.bilibili.bangumi.ui.page.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import app.player.ResourceIds2;

import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewMediaDetail;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;

/**
 * A work's review page (activity://bangumi/review/review-detail/), opened by the work's media id:
 * the work's header, introduction, the user's rating, and its long and short reviews
 * (ReviewDetailAdapter), loaded again from the loading row after a failure.
 */
public class ReviewDetailActivity extends BaseToolbarActivity {

    private ReviewDetailAdapter adapter;
    private int mediaId;

    public static Intent createIntent(Context context, int mediaId) {
        Intent intent = new Intent(context, ReviewDetailActivity.class);
        intent.putExtra("media_id", mediaId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.LayoutIds.bangumi_activity_review_detail);
        initToolbar();
        showBackButton();
        mediaId = getIntent().getIntExtra("media_id", 0);
        RecyclerView list = (RecyclerView) findViewById(ResourceIds2.Id.recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        View header = LayoutInflater.from(this).inflate(ResourceIds2.LayoutIds.bangumi_item_review_detail_media, list, false);
        adapter = new ReviewDetailAdapter(this, header);
        list.setAdapter(adapter);
        reload();
    }

    void reload() {
        adapter.setLoadingState();
        adapter.refresh();
        ReviewApi.getReviewMediaDetail2(mediaId, new ApiCallback<ReviewMediaDetail>() {
            @Override
            public void onDataSuccess(ReviewMediaDetail detail) {
                if (detail == null) {
                    onError(new NullPointerException());
                    return;
                }
                setTitle(detail.title);
                adapter.setMediaDetail(detail);
                adapter.setHiddenState();
                adapter.refresh();
            }

            @Override
            public void onError(Throwable t) {
                // any state but loading and content: the loading row shows the error, a tap reloads
                adapter.isLoggedIn();
                adapter.refresh();
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }
}

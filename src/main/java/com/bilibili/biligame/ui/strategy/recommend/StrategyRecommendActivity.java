/*
 * Lets the user pick recommended strategies from a two-column grid and subscribe to them in one
 * request. The strategies arrive in the launching intent under "recommend" and are passed to a
 * RecommendStrategyAdapter. Each card tap toggles its selection and adds or removes its tag in
 * mSelectTags. The subscribe button joins those tags with commas and sends them through
 * updateSubscribeStatus. On success it sets GameConfigHelper.enabledFlag, which
 * GameCenterWebActivity.finish later returns as "strategyRefresh", and closes the screen.
 */
package com.bilibili.biligame.ui.strategy.recommend;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import app.player.ApiServiceFactory;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.ExceptionLogger;
import app.player.ListUtils;
import app.player.R;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameRecommendStrategy;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.RecyclerView;

public class StrategyRecommendActivity extends BaseAppCompatActivity implements View.OnClickListener, ItemAdapter2.ItemListener {

    /**
     * Ids of the selected cards in tap order, kept in step with each card's selected state by the
     * click listener.
     */
    private List<String> mSelectTags;
    private RecommendStrategyAdapter mAdapter;

    private BiligameApiService apiService;

    /**
     * Creates the service on first use and reuses it afterwards.
     */
    private BiligameApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is logged through ExceptionLogger instead of being thrown.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.biligame_activity_reommend_strategy);

            // The adapter and its listener must exist before initViews attaches the adapter and
            // before loadRecommendFromIntent fills it.
            if (mAdapter == null) {
                mAdapter = new RecommendStrategyAdapter();
                mAdapter.setListener(this);
            }
            if (mSelectTags == null) {
                mSelectTags = new ArrayList<>();
            }

            initViews();
            loadRecommendFromIntent();
        } catch (Throwable e) {
            ExceptionLogger.logError("onCreate", e);
        }
    }

    private void loadRecommendFromIntent() {
        Intent intent = getIntent();
        ArrayList<BiligameRecommendStrategy> recommends = (ArrayList<BiligameRecommendStrategy>) intent.getSerializableExtra("recommend");
        // Without the extra, the adapter stays empty and the grid shows nothing.
        if (recommends != null) {
            mAdapter.setStrategies(recommends);
        }
    }

    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.biligame_recommend_strategy_recyclerView);
        findViewById(R.id.biligame_recommend_strategy_tv_subscribe).setOnClickListener(this);
        findViewById(R.id.biligame_recommend_strategy_iv_close).setOnClickListener(this);

        // Uses two columns. The decoration below spaces each type-1001 card on the side facing the
        // other column, and adds twice that spacing on top from the second row on.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        final int spacing = getResources().getDimensionPixelSize(R.dimen.biligame_dip_6);
        recyclerView.addItemDecoration(new android.support.v7.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                    android.support.v7.widget.RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                int index = layoutManager.getItemViewType(view);

                int position = parent.getChildAdapterPosition(view);
                // With spacing s, position 0 gets right s, position 1 gets left s, and position 2
                // gets right s and top 2s. Neighbouring cards end up 2s apart both across and
                // down.
                if (index == 1001) {
                    if ((position % 2) == 0) {
                        outRect.right = spacing;
                    } else {
                        outRect.left = spacing;
                    }
                    if (position > 1) {
                        outRect.top = spacing * 2;
                    }
                }
            }
        });

        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder viewHolder) {
        // Every card holder gets the same toggling listener when it is created.
        if (viewHolder instanceof RecommendStrategyAdapter.RecommendStrategyViewHolder) {
            final RecommendStrategyAdapter.RecommendStrategyViewHolder castHolder = (RecommendStrategyAdapter.RecommendStrategyViewHolder) viewHolder;
            castHolder.itemView.setOnClickListener((View v) -> {
                // The tag is the strategy id set by the holder's bind.
                String tag = (String) v.getTag();
                // The view's selected flag decides the direction. A selected card is cleared, its
                // mask and icon are hidden and its tag is removed. An unselected card is marked,
                // shown and its tag appended, so each selection adds the tag once.
                if (v.isSelected()) {
                    v.setSelected(false);
                    castHolder.selectIcon.setVisibility(View.GONE);
                    mSelectTags.remove(tag);
                    castHolder.maskView.setVisibility(View.GONE);
                } else {
                    v.setSelected(true);
                    castHolder.maskView.setVisibility(View.VISIBLE);
                    castHolder.selectIcon.setVisibility(View.VISIBLE);
                    mSelectTags.add(tag);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {

        // Clicks only act when ListUtils.allowCall() returns true.
        if (ListUtils.allowCall()) {
            int resId = v.getId();
            if (resId == R.id.biligame_recommend_strategy_tv_subscribe) {
                // For example, selected tags ["12", "34"] are sent as "12,34" with status 1.
                String tag = joinTags(mSelectTags);

                getApiService().updateSubscribeStatus(tag, 1).enqueue(new OkRetroGeneralCallback<BiligameApiResponse<Object>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<Object> response) {
                        // The flag tells GameCenterWebActivity.finish to report a strategy
                        // refresh. On error nothing happens and the screen stays open.
                        GameConfigHelper.enabledFlag = true;
                        onBackPressed();
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
            } else if (resId == R.id.biligame_recommend_strategy_iv_close) {
                onBackPressed();
            }
        }
    }

    /**
     * Returns "" for a null or empty list. Empty tags are skipped, so ["a", "", "b"] gives "a,b",
     * and a list holding only empty tags also gives "".
     */
    private String joinTags(List<String> tags) {
        String result = "";
        if (tags != null && tags.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) {
                    buffer.append(tag).append(",");
                }
            }
            // Every appended tag ends with a comma, so the buffer holds "a,b," before the last
            // character is deleted.
            int length = buffer.length();
            // drop the trailing separator
            if (length > 0) {
                buffer.delete(length - 1, length);
            }
            result = buffer.toString();
        }
        return result;
    }
}

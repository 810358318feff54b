/*
 * Ranking screen that pairs a region list with a RankingMediaFragment showing the media of the
 * selected region. onCreate adds the fragment, and onPostCreate builds the region adapter and
 * requests the regions. When regions arrive the first is selected automatically, which stores its
 * id and passes it to the fragment to load. Tapping a region selects it the same way and reports
 * the tap. currentRegionId feeds the page tracking parameters.
 */
package com.bilibili.bangumi.ui.page.review.ranking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.PageTrackUtils;
import app.player.ParseUtils;
import shared.R2;
import app.player.RankReporter;
import app.player.ToastHelper;
import app.player.TrackablePage;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewRankingRegion;
import com.bilibili.lib.ui.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

public class ReviewRankingActivity extends BaseToolbarActivity implements TrackablePage {

    private RegionAdapter regionAdapter;
    private RecyclerView regionList;

    private RankingMediaFragment mediaFragment;

    /**
     * Reused for every getPageParams call instead of creating a new bundle.
     */
    private Bundle statsBundle = null;
    /**
     * Stays 0 until a region is selected.
     */
    private int currentRegionId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.layout.bangumi_activity_review_ranking);
        setupToolbar();

        showBackButton();

        setTitle(R2.string.bangumi_review_ranking_title);

        regionList = (RecyclerView) BangumiHelper.findActivityView(this, R2.id.ranking_list_view);

        mediaFragment = new RankingMediaFragment();

        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved.
        getSupportFragmentManager().beginTransaction()
                .add(R2.id.media_list_view, mediaFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        regionAdapter = new RegionAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        regionList.setLayoutManager(layoutManager);
        regionList.setAdapter(regionAdapter);
        loadRegions();
        // The FROM extra defaults to 0 when absent.
        RankReporter.reportRankView(getIntent().getIntExtra("FROM", 0));
    }

    private void loadRegions() {
        ReviewApi.getRankingRegions(new ApiCallback<List<ReviewRankingRegion>>() {
            @Override
            public boolean isCancel() {
                return ReviewRankingActivity.this.isFinishing();
            }

            public void handleResult(List<ReviewRankingRegion> data) {
                // With no regions nothing is ever selected, so the fragment shows its empty tips
                // instead.
                if (data.size() > 0) {
                    regionAdapter.setRegions(data);
                } else {
                    mediaFragment.showEmptyTips();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (!TextUtils.isEmpty(t.getMessage())) {
                    ToastHelper.showShort(ReviewRankingActivity.this, t.getMessage());
                }
                mediaFragment.showEmptyTips();
            }

            @Override
            public void onDataSuccess(List<ReviewRankingRegion> data) {
                handleResult(data);
            }
        });
    }

    /**
     * A null region keeps the previous id, and the fragment ignores it as well.
     */
    private void selectRegion(ReviewRankingRegion region) {
        if (region != null) {
            currentRegionId = region.id;
        }
        mediaFragment.setRegion(region);
    }

    @Override
    public String getPageName() {
        return "pgc.review-rank.0.0.pv";
    }

    /**
     * Cleared on each call so the bundle carries only the current rank_tab value.
     */
    @Override
    public Bundle getPageParams() {
        if (statsBundle == null)
            statsBundle = new Bundle();
        statsBundle.clear();
        statsBundle.putString("rank_tab", ParseUtils.intToString(currentRegionId));
        return statsBundle;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }


    /**
     * Inner rather than static so selection can call the activity's selectRegion.
     */
    class RegionAdapter extends RecyclerView.Adapter<RegionViewHolder> {

        private List<ReviewRankingRegion> regions;
        private int selectedIndex = -1;

        public RegionAdapter() {
            this.regions = new ArrayList<>();
        }

        @Override
        public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RegionViewHolder holder = RegionViewHolder.create(parent);
            // The row position comes from the tag set in onBindViewHolder and indexes the same
            // regions list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof Integer) {
                        selectIndex(((Integer) tag));
                        RankReporter.reportTabClick(regions.get((Integer) tag));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RegionViewHolder holder, int position) {
            holder.bind(regions.get(position), position == selectedIndex);
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return regions.size();
        }

        /**
         * The first region is selected right after the list is filled, which starts the first
         * media load.
         */
        public void setRegions(@NonNull List<ReviewRankingRegion> list) {
            regions.clear();
            regions.addAll(list);
            if (regions.size() > 0) {
                selectIndex(0);
            }
        }

        /**
         * Re-selecting the current row does nothing; otherwise the old and new rows are both
         * rebound, e.g. moving from 0 to 2 rebinds rows 0 and 2. The first call passes -1 as the
         * old selection.
         */
        public void selectIndex(int position) {
            if (selectedIndex != position) {
                int oldSelection = selectedIndex;
                selectedIndex = position;
                notifyItemChanged(oldSelection);
                notifyItemChanged(selectedIndex);
                selectRegion(regions.get(position));
            }
        }
    }

    static class RegionViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        /**
         * The inflated item layout is the TextView itself.
         */
        public RegionViewHolder(View itemView) {
            super(itemView);
            textView = ((TextView) itemView);
        }

        /**
         * The selected row gets headline text on the card background; the others get supplementary
         * text on the region background shape.
         */
        public void bind(ReviewRankingRegion region, boolean selected) {
            textView.setText(region.name);
            textView.setTextColor(
                    itemView.getResources().getColor(selected ? R2.color.daynight_color_text_headline
                            : R2.color.daynight_color_text_supplementary_dark));
            textView.setBackgroundResource(selected ? R2.color.daynight_color_background_card
                    : R2.drawable.bangumi_shape_rect_ranking_region_bg);
        }

        public static RegionViewHolder create(ViewGroup parent) {
            return new RegionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R2.layout.bangumi_item_review_ranking_region, parent, false));
        }
    }
}

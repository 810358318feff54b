/*
 * Hosts one tab per rank category in a pager under a tab strip. onCreate reads which category to
 * open from the intent, falling back to the last read category saved in ColumnSettings, then
 * fetches the category list. A successful fetch installs a CategoryPagerAdapter and, if allowed,
 * jumps to that category. A failed or empty fetch swaps in a one-page ErrorPagerAdapter whose
 * retry button shows a loading state and fetches again. Page changes keep rankId in sync. onPause
 * saves it as the last read category, and getPageParams reports it.
 */
package com.bilibili.column.ui.rank;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ColumnResources;
import app.player.PageTrackUtils;
import app.player.ServiceLocator;
import app.player.TrackablePage;

import com.bilibili.column.api.response.ColumnRankCategory;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.helper.ColumnSettings;
import tv.danmaku.android.util.StringParseUtils;
import com.bilibili.column.ui.base.CategoryPagerActivity2;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

/**
 * 排行发现
 */
public class ColumnRankCategoryActivity extends CategoryPagerActivity2 implements TrackablePage {

    /**
     * Stays null until categories load, which is why onPageSelected checks it.
     */
    private CategoryPagerAdapter categoryAdapter;
    /**
     * 0 means no category was requested. onCreate then replaces it with the stored last read
     * category.
     */
    private int rankId = 0;

    /**
     * Comes from the support_located extra, which defaults to 1. Any other value turns off jumping
     * to rankId after load.
     */
    private boolean supportLocated = true;

    /**
     * Comes from the rank_category_from extra, or the from extra when that is empty. The fragments
     * read it through setupToolbar for event reports.
     */
    private String fromSource;

    /**
     * The same Bundle is reused for every tracking call, and its rankid entry is overwritten each
     * time.
     */
    private Bundle reportParams = new Bundle();


    /**
     * uri must not be null because its from query parameter is read. The rankId string is parsed
     * to an int before being stored as an extra.
     */
    public static Intent createIntent(Context context, String rankId, Uri uri) {
        Intent intent = new Intent(context, ColumnRankCategoryActivity.class);
        String from = uri.getQueryParameter("from");
        intent.putExtra("rankId", StringParseUtils.parseInt(rankId));
        intent.putExtra("from", from);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ensureToolbar();
        showBackButton();

        getSupportActionBar().setTitle(ColumnResources.StringRes2.column_hot_article);
        setToolbarScrollEnabled(false);
        setToolbarShadowEnabled(false);


        // The fallback to the last read category must happen before loadCategories, because the
        // load callback locates the tab from rankId.
        rankId = getIntent().getIntExtra("rankId", 0);
        supportLocated = getIntent().getIntExtra("support_located", 1) == 1;

        fromSource = getIntent().getStringExtra("rank_category_from");
        if (TextUtils.isEmpty(fromSource)) {
            fromSource = getIntent().getStringExtra("from");
        }
        if (rankId == 0) {
            rankId = ColumnSettings.getInstance(getApplicationContext()).getLastReadCategory();
        }
        loadCategories();

        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ColumnRankCategoryActivity.this.onPageSelected(position);

            }
        });


    }


    public String setupToolbar() {
        return fromSource;
    }

    /**
     * Ignores calls made before categories load and positions outside the list. A null category
     * leaves rankId as it was.
     */
    private void onPageSelected(int position) {
        if (categoryAdapter == null) {
            return;
        }
        List<ColumnRankCategory> categories = categoryAdapter.getCategories();
        int size = categories.size();
        if (position < 0 || position >= size) {
            return;
        }
        ColumnRankCategory category = categories.get(position);
        if (category != null) {
            this.rankId = category.id;
        }

    }

    private void loadCategories()
    {
        ColumnApiService apiService = ServiceLocator.getService(ColumnApiService.class);

        apiService.getRankCategories().enqueue(new ApiCallback<List<ColumnRankCategory>>() {
            @Override
            public void onSuccess(@Nullable List<ColumnRankCategory> categories) {
                // A null or empty list is handled like a failure, so the user sees the error page
                // with retry instead of an empty pager.
                if (categories != null && !categories.isEmpty())
                {
                    categoryAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), categories);
                    viewPager.setAdapter(categoryAdapter);
                    tabStrip.setVisibility(View.VISIBLE);
                    tabStrip.setViewPager(viewPager);
                    if (supportLocated) {
                        int position = categoryAdapter.findCategoryPosition(rankId);
                        // An id that is not listed gives -1 and falls back to the first tab. For
                        // example, rankId 0 with no saved category opens tab 0. false switches
                        // pages without the scroll animation.
                        viewPager.setCurrentItem(position == -1 ? 0 : position, false);
                    }

                } else {
                    // onError hides the tab strip and shows the error page.
                    onError(new Exception());
                }
            }

            @Override
            public void onError(Throwable e) {
                showErrorState();
                tabStrip.setVisibility(View.GONE);
            }

            @Override
            public boolean isCancel() {
                // Reports the callback as cancelled while the activity is finishing.
                return isFinishing();
            }
        });

    }

    /**
     * Reuses the installed ErrorPagerAdapter if there is one, so retrying does not replace the
     * page each time; otherwise it installs a new one already in the loading state.
     */
    private void showLoadingState() {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null || !(pagerAdapter instanceof ErrorPagerAdapter)) {
            ErrorPagerAdapter errorPagerAdapter = new ErrorPagerAdapter(this);
            errorPagerAdapter.showLoading();
            viewPager.setAdapter(errorPagerAdapter);
        } else {
            ((ErrorPagerAdapter) pagerAdapter).showLoading();
        }
    }

    private void showErrorState() {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null || !(pagerAdapter instanceof ErrorPagerAdapter)) {
            ErrorPagerAdapter errorPagerAdapter = new ErrorPagerAdapter(this);
            errorPagerAdapter.showError(retryListener);
            viewPager.setAdapter(errorPagerAdapter);
        } else {
            ((ErrorPagerAdapter)pagerAdapter).showError(retryListener);
        }
    }

    /**
     * Switches the page to loading before fetching again, which also hides the retry button until
     * the new result arrives.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoadingState();
            loadCategories();
        }
    };


    /**
     * Single-page adapter around one view inflated in the constructor. instantiateItem adds that
     * same view each time and destroyItem removes it, and isViewFromObject matches by identity.
     */
    private static class ErrorPagerAdapter extends PagerAdapter
    {
        private View errorView;
        private ImageView errorImage;
        private TextView errorTip;
        private TextView retryView;

        public ErrorPagerAdapter(Context context)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            errorView = inflater.inflate(ColumnResources.LayoutRes2.bili_column_layout_home_error, null);
            errorImage = (ImageView) errorView.findViewById(ColumnResources.IdRes2.image);
            errorTip = (TextView) errorView.findViewById(ColumnResources.IdRes2.tip);
            retryView = (TextView) errorView.findViewById(ColumnResources.IdRes2.retry);
        }


        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(errorView);
            return errorView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(errorView);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports the page at position 0, which the pager treats as kept rather than recreated
            // when the adapter changes.
            return 0;
        }

        void showError(View.OnClickListener retryListener) {
            if (errorView != null) {
                errorImage.setImageResource(ColumnResources.DrawableRes2.img_holder_error_style1);
                errorTip.setText(ColumnResources.StringRes2.column_fav_loading_error);
                retryView.setVisibility(View.VISIBLE);
                retryView.setOnClickListener(retryListener);
            }
        }

        /**
         * Hides the retry button and clears its listener so taps do nothing while loading.
         */
        void showLoading() {
            if (errorView != null) {
                errorImage.setImageResource(ColumnResources.DrawableRes2.img_holder_loading_style1);
                errorTip.setText(ColumnResources.StringRes2.column_loading_tips);
                retryView.setVisibility(View.INVISIBLE);
                retryView.setOnClickListener(null);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saving here means a later launch without a rankId opens the category last viewed.
        ColumnSettings.getInstance(getApplicationContext()).setLastReadCategory(rankId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "read.column-rank.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {

        // The id is stored as a string and replaces any value from an earlier call.
        reportParams.putString("rankid", "" + rankId);
        return reportParams;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}

/*
 * Hosts the column home screen. It works out a starting category and tag from the launch intent or
 * a category deep link, fetches the category list, and builds the tab pager with the recommended
 * tab in front. Each fetch, including the one repeated on a new intent, replaces the adapter and
 * jumps to the requested category, or to the first tab when that category is not found. The sort
 * choice in savedPosition is read from settings on create and written back on destroy. Reselecting
 * a tab is forwarded to fragments that implement ColumnTabCallback.
 */
package com.bilibili.column.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import app.player.CategoryListFragment;
import app.player.ColumnRouter;
import app.player.ColumnRes;
import app.player.ErrorReporter2;
import app.player.ForegroundMonitor2;
import app.player.ServiceLocator;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnRankCardHelper;
import com.bilibili.column.helper.ColumnSettings;
import tv.danmaku.android.util.StringParseUtils;
import com.bilibili.column.ui.base.CategoryPagerActivity2;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.column.web.ColumnWebView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.preload.WebViewPreloadService;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

/**
 * 专栏首页
 */
public class ColumnHomeActivity extends CategoryPagerActivity2 implements PagerSlidingTabStrip.OnPageReselectedListener {

    private ColumnCategoryPagerAdapter pagerAdapter;
    /**
     * 专栏分区id 需要一直保存, 在启动时如果有分类id 则 在加载完分类后需要跳转到相应的分区
     */
    private int categoryId = 0;
    private String from;
    private int tagId;
    private int selectedPosition = 0;
    /**
     * Loaded from ColumnSettings in onCreate and written back in onDestroy.
     */
    private int savedPosition = 0;

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }

    /**
     * 正常打开Activity
     *
     * @param categoryId 分区id
     */
    public static Intent newIntent(Context context, String categoryId, Uri uri) {
        Intent intent = new Intent(context, ColumnHomeActivity.class);
        // The category id argument and the sec_cid query value both go through
        // StringParseUtils.parseInt and are stored as int extras, while from is stored as the raw
        // string.
        String secCId = uri.getQueryParameter("sec_cid");
        String from = uri.getQueryParameter("from");
        intent.putExtra("categoryId", StringParseUtils.parseInt(categoryId));
        intent.putExtra("sec_cid", StringParseUtils.parseInt(secCId));
        intent.putExtra("from", from);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the category and tag are refreshed here; from keeps the value it had at creation
        // while the categories are fetched again.
        categoryId = intent.getIntExtra("categoryId", 0);
        tagId = readTagId(intent);
        loadCategories();
    }

    /**
     * The tagId extra, or the sec_cid extra when tagId is 0 (0 means no tagId extra was given).
     */
    private static int readTagId(Intent intent) {
        int tagId = intent.getIntExtra("tagId", 0);
        return tagId != 0 ? tagId : intent.getIntExtra("sec_cid", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ensureToolbar();
        showBackButton();

        getSupportActionBar().setTitle(getString(ColumnRes.StringRes2.column));

        categoryId = getIntent().getIntExtra("categoryId", 0);
        from = getIntent().getStringExtra("from");
        tagId = readTagId(getIntent());
        // The deep link is read only when no category extra was given and the intent is a VIEW
        // action with the expected scheme and the category host.
        if (categoryId == 0 && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if ("bilibili".equals(scheme) && "category".equals(host)) {
                    String categoryIdStr = uri.getLastPathSegment();
                    from = uri.getQueryParameter("from");
                    try {
                        // The last path segment is the category id, so a path ending in 12 selects
                        // category 12; a missing or non-numeric segment falls back to 0.
                        categoryId = Integer.parseInt(categoryIdStr);
                    } catch (NumberFormatException ignored) {
                        categoryId = 0;
                    }
                    try {
                        String tagp = uri.getQueryParameter("tagId");
                        // A missing tagId query gives null, which parseInt rejects, so tag 0 is
                        // used.
                        tagId = Integer.parseInt(tagp);
                    } catch (Exception e) {
                        tagId = 0;
                    }
                }
            }
        }

        savedPosition = ColumnSettings.getInstance(this).getSelectOrderType();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the recommended HomeTabFragment, so only later positions are cast
                // to CategoryListFragment; a failed cast or call is reported instead of crashing.
                if (position > 0) {
                    try {
                        ((CategoryListFragment) pagerAdapter.getItem(position)).animateShowTags();
                        ((CategoryListFragment) pagerAdapter.getItem(position)).onTabSelected();
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setToolbarScrollEnabled(true);
        setToolbarShadowEnabled(true);

        loadCategories();

        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Records the tab strip's selection; loadCategories also sets this to the initial
                // position.
                if (selectedPosition != position) {
                    selectedPosition = position;
                }
            }
        });
        tabStrip.setOnPageReselectedListener(this);

        registerPreloadUrl();
    }

    private void registerPreloadUrl() {
        // Registers the article address prefix and the ColumnWebView class with
        // WebViewPreloadService through an action intent.
        Intent intent = new Intent(this, WebViewPreloadService.class);
        intent.putExtra(WebViewPreloadService.EXTRA_KEY_URL_PREFIX, "https://www.videosite.example/read/app/");
        intent.putExtra(WebViewPreloadService.EXTRA_KEY_WEBVIEW_CLASS, ColumnWebView.class);
        intent.setAction(WebViewPreloadService.ACTION_REGISTER_URL);
        startService(intent);
    }

    private void loadCategories() {
        ColumnApiService apiService = getApiService();

        apiService.getArticleCategories().enqueue(new OkRetroGeneralCallback<GeneralResponse<List<Column.Category>>>() {

            @Override
            public void onSuccess(GeneralResponse<List<Column.Category>> response) {
                // A null or empty response still shows a pager, holding only the recommended tab.
                if (response == null ||   response.data == null || response.data.isEmpty()) {
                    showEmptyPager();
                    return;
                }
                List<Column.Category> categories = response.data;
                // Copies the requested tag onto each category whose id matches the requested one;
                // the other categories keep their selectedTagId.
                for (int i = 0; i < categories.size(); i++) {
                    if(categoryId==categories.get(i).id)
                        categories.get(i).selectedTagId=tagId;
                }
                FragmentManager fm = getSupportFragmentManager();
                // The adapter inserts the recommended tab at index 0 of this list, which shifts
                // every server category by one.
                pagerAdapter = new ColumnCategoryPagerAdapter(fm, categories);
                viewPager.setAdapter(pagerAdapter);
                tabStrip.setViewPager(viewPager);


                // Example: server categories with ids 3 and 7 become 0, 3, 7 in the adapter, so
                // category 7 gives position 2; category 0 gives 0, and an unknown id gives -1,
                // which is shown as position 0.
                int position = pagerAdapter.getCategoryPosition(categoryId);
                selectedPosition = position;


                if (selectedPosition == -1) {
                    selectedPosition = 0;
                }
                viewPager.setCurrentItem(position == -1 ? 0 : position, false);
                ForegroundMonitor2.getInstance().register(viewPager);
            }

            @Override
            public void onError(Throwable t) {
                showEmptyPager();
            }
        });
    }

    private void showEmptyPager() {
        // The adapter still adds the recommended tab, so the empty pager shows that one page.
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new ColumnCategoryPagerAdapter(fm, new ArrayList<>());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0, false);
    }


    public String getFrom() {
        return from;
    }

    public ColumnApiService getApiService() {
        return ServiceLocator.getService(ColumnApiService.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == ColumnRes.Ids.searchable_rank) {
            // Logged-in users go to the article text page and others go to login with request code
            // 100; the tracking event is posted either way.
            if (isLoggedIn()) {
                ColumnRouter.openUri(this, "https://member.videosite.example/article-text/mobile");
            } else {
                ColumnRouter.openLogin(this, 100);
            }

            ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.A));

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private boolean isLoggedIn() {
        return BiliAccount.getInstance(getApplicationContext()).isLoggedIn();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Stores the sort choice so the next onCreate starts with it.
        ColumnSettings.getInstance(this).setSelectOrderType(savedPosition);

        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        ColumnRankCardHelper.INSTANCE.saveCurTime(this);
        super.onDestroy();
    }

    @Override
    public void onPageReselected(int position) {
        // Only fragments that implement ColumnTabCallback react to a repeated tap on their tab.
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof ColumnTabCallback) {
            ((ColumnTabCallback) fragment).onColumnTabVisible();
        }
    }
}

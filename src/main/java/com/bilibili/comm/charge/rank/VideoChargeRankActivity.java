/*
 * Shows charge rankings in two tabs of a ViewPager, the first for one video and the second for its
 * author. createIntent stores optional extras. onCreate reads them, builds the tabs, attaches the
 * pager and tab strip, selects the starting tab and calls loadRankData. loadRankData chooses a
 * request: with no author it shows the empty tips, with no usable av id it gives the author rank
 * list to both tabs, and otherwise it sends the video result's two lists to the matching tabs.
 * Each tab keeps its fragment, which is reused from the fragment manager after recreation.
 */
package com.bilibili.comm.charge.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import app.player.ItemPagerAdapter2;
import app.player.PageTrackUtils;
import app.R;
import app.player.TrackablePage;

import com.bilibili.comm.charge.api.ChargeRankItem;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.comm.charge.api.ChargeRankResultForVideo;
import com.bilibili.comm.charge.api.ChargeRequests;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class VideoChargeRankActivity extends BaseToolbarActivity implements ViewPager.OnPageChangeListener, TrackablePage {
    private String avId;
    private long authorId;

    private VideoTab videoTab;
    private AuthorTab authorTab;

    private ViewPager pager;
    @Nullable
    private ItemPagerAdapter2 pagerAdapter;

    private LoadingImageView loadingView;

    /**
     * Each extra is written only when valid, so an empty avId, a non-positive authorId or a
     * negative index is omitted, and onCreate falls back to null, 0 and tab 0.
     */
    public static Intent createIntent(@NonNull Context context, long authorId, String avId, int selectedTabIndex) {
        Intent intent = new Intent(context, VideoChargeRankActivity.class);
        if (!TextUtils.isEmpty(avId)) {
            intent.putExtra("extra_av_id", avId);
        }
        if (authorId > 0) {
            intent.putExtra("extra_author_id", authorId);
        }
        if (selectedTabIndex >= 0) {
            intent.putExtra("extra_position_id", selectedTabIndex);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_video_charge_rank);

        pager = (ViewPager) findViewById(R.id.pager);
        loadingView = (LoadingImageView) findViewById(R.id.loading);

        ensureToolbar();
        showBackButton();
        ViewCompat.setElevation(findViewById(R.id.app_bar), getResources().getDimensionPixelSize(R.dimen.elevation));

        getSupportActionBar().setTitle(R.string.video_pages_title_charge);

        Intent intent = getIntent();
        // Without an intent, no tabs are set up and no data is requested.
        if (intent != null) {
            avId = intent.getStringExtra("extra_av_id");
            authorId = intent.getLongExtra("extra_author_id", 0);
            int selectedTabIndex = intent.getIntExtra("extra_position_id", 0);

            PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

            // Must run before setAdapter, because pagerAdapter is created inside setupTabs and
            // would otherwise still be null.
            setupTabs(avId, authorId);

            pager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(pager);
            tabStrip.setOnPageChangeListener(this);

            // Runs after the adapter is attached so getCount sees both tabs; an index such as 5 is
            // ignored and the pager stays on tab 0.
            selectTab(selectedTabIndex);
            loadRankData();
        }
    }

    private void loadRankData() {
        // A missing or non-positive author id shows the empty tips without sending any request.
        if (authorId <= 0) {
            showEmpty();
            return;
        }
        showLoading();
        // Without a usable av id, the author's rank list fills both tabs
        if (TextUtils.isEmpty(avId) || StringParseUtils.parseLong(avId) == 0) {
            ChargeRequests.queryUpRank(BiliAccount.getInstance(this).getMid(), authorId,
                    new ApiCallback<ChargeRankResult>() {
                        @Override
                        public void onDataSuccess(@Nullable ChargeRankResult data) {
                            // Null data reuses onError, which hides the loading view and tells
                            // each fragment the load has finished.
                            if (data == null) {
                                onError(null);
                                return;
                            }
                            hideLoading();
                            List<ChargeRankItem> list = data.rankList;
                            // A tab's fragment can still be null if the pager has not yet asked
                            // for it and none was restored; that tab then receives no data from
                            // this request.
                            if (videoTab != null && videoTab.rankFragment != null) {
                                videoTab.rankFragment.setData(list);
                            }
                            if (authorTab != null && authorTab.rankFragment != null) {
                                authorTab.rankFragment.setData(list);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            hideLoading();
                            if (videoTab != null
                                    && videoTab.rankFragment != null) {
                                videoTab.rankFragment.onLoadComplete();
                            }
                            if (authorTab != null
                                    && authorTab.rankFragment != null) {
                                authorTab.rankFragment.onLoadComplete();
                            }
                        }

                        @Override
                        public boolean isCancel() {
                            // The result is dropped once the activity is finishing or destroyed.
                            return isFinishing()
                                    || isActivityDestroyed();
                        }
                    });
            return;
        }
        ChargeRequests.queryVideoRank(authorId, avId,
                new ApiCallback<ChargeRankResultForVideo>() {
                    @Override
                    public void onDataSuccess(@Nullable ChargeRankResultForVideo data) {
                        if (data == null) {
                            onError(null);
                            return;
                        }
                        hideLoading();
                        // avRankList feeds the video tab and upRankList feeds the author tab;
                        // either list is passed on as-is, even when null.
                        List<ChargeRankItem> videoList = data.avRankList;
                        if (videoTab != null && videoTab.rankFragment != null) {
                            videoTab.rankFragment.setData(videoList);
                        }
                        List<ChargeRankItem> authorList = data.upRankList;
                        if (authorTab != null && authorTab.rankFragment != null) {
                            authorTab.rankFragment.setData(authorList);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        if (videoTab != null
                                && videoTab.rankFragment != null) {
                            videoTab.rankFragment.onLoadComplete();
                        }
                        if (authorTab != null
                                && authorTab.rankFragment != null) {
                            authorTab.rankFragment.onLoadComplete();
                        }
                    }

                    @Override
                    public boolean isCancel() {
                        return isFinishing()
                                || isActivityDestroyed();
                    }
                });
    }

    /**
     * Fragments restored by the fragment manager are looked up first, so after recreation the tabs
     * and their data target the live instances. The order of the two addItem calls makes the video
     * tab index 0 and the author tab index 1.
     */
    private void setupTabs(@Nullable String avId, long authorId) {
        pagerAdapter = new ItemPagerAdapter2(this, getSupportFragmentManager());
        videoTab = new VideoTab(avId, authorId);
        videoTab.rankFragment = (AvChargeRankFragment) findTabFragment(videoTab);
        authorTab = new AuthorTab(authorId);
        authorTab.rankFragment = (AuthorRankFragment) findTabFragment(authorTab);
        pagerAdapter.addItem(videoTab);
        pagerAdapter.addItem(authorTab);
    }

    /**
     * Out-of-range indices are ignored; valid ones scroll to the page with animation.
     */
    public void selectTab(int index) {
        if (pager == null || pagerAdapter == null) return;
        if (index >= 0 && index < pagerAdapter.getCount()) {
            pager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public String getPageName() {
        return "main.chargelist.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        Bundle params = new Bundle();
        params.putString("up_mid", String.valueOf(authorId));
        return params;
    }

    /**
     * The tag is built by ItemPagerAdapter2 from the pager id and the page item; it returns null
     * when no fragment with that tag is registered.
     */
    private Fragment findTabFragment(ItemPagerAdapter2.PageItem pageItem) {
        return getSupportFragmentManager().findFragmentByTag(
                ItemPagerAdapter2.makeFragmentTag(R.id.pager, pageItem));
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the loading view visible if it is not already shown, then switches it to its empty
     * tips.
     */
    private void showEmpty() {
        if (loadingView != null) {
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showEmptyTips();
        }
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

    /**
     * First tab, with id 1. Its cached fragment also serves as the factory, so the fragment the
     * pager shows is the same one that loadRankData fills.
     */
    private static class VideoTab implements ItemPagerAdapter2.PageItem {
        @Nullable
        AvChargeRankFragment rankFragment;
        @Nullable
        String avId;
        long authorId;

        @Override
        public CharSequence getTitle4(Context context) {
            return getTitleText(context);
        }

        VideoTab(@Nullable String avId, long authorId) {
            this.avId = avId;
            this.authorId = authorId;
        }

        public String getTitleText(Context context) {
            return context.getString(R.string.video_charge_title);
        }

        @Override
        public int getId() {
            return 1;
        }

        @Override
        public ItemPagerAdapter2.FragmentFactory getFragmentFactory() {
            // Created lazily and cached, so repeated factory calls return one instance unless
            // setupTabs already supplied a restored fragment.
            if (rankFragment == null) {
                rankFragment = AvChargeRankFragment.newInstance(avId, authorId);
            }
            return rankFragment;
        }
    }

    /**
     * Second tab, with id 2; it is built only from the author id and follows the same caching rule
     * as VideoTab.
     */
    private static class AuthorTab implements ItemPagerAdapter2.PageItem {
        @Nullable
        AuthorRankFragment rankFragment;
        private long authorId;

        @Override
        public CharSequence getTitle4(Context context) {
            return getTitleText(context);
        }

        AuthorTab(long authorId) {
            this.authorId = authorId;
        }

        public String getTitleText(Context context) {
            return context.getString(R.string.video_author_charge_title);
        }

        @Override
        public int getId() {
            return 2;
        }

        @Override
        public ItemPagerAdapter2.FragmentFactory getFragmentFactory() {
            // Lazily created from the author id and cached, so loadRankData's setData reaches the
            // fragment the pager displays.
            if (rankFragment == null) {
                rankFragment = AuthorRankFragment.newInstance(authorId);
            }
            return rankFragment;
        }
    }
}

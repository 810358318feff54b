package com.bilibili.bplus.clipvideo.ui.videos;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources7;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.lib.ui.BaseFragment;
import app.player.ClipEventReporter;
import app.player.ClipNavigation;
import app.player.CodeProvider;
import app.player.DensityUtils2;
import app.player.AppEnvironment;
import app.player.ClickDelay;
import app.player.ShakeInterpolator;
import app.player.ToastHelper;

import com.bilibili.bplus.clipvideo.ui.widget.TintFloatingActionButton;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class ClipVideoActivity extends BaseToolbarActivity {

    protected ViewPager pager;
    protected PagerSlidingTabStrip tabs;
    FragmentStatePagerAdapter pagerAdapter;
    TintFloatingActionButton liveButton;
    private int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Router.getGlobal().withContext(this).open("action://live/float-live/stop");
        setContentView(AppResources7.LayoutIds.bili_app_activity_clip_video);
        initToolbar();
        N_().a(AppResources7.StringIds.live_home_clip_video);
        tabs = (PagerSlidingTabStrip) findViewById(AppResources7.ViewIds.tabs);
        pager = (ViewPager) findViewById(AppResources7.ViewIds.pager);
        currentPage = savedInstanceState == null ? 1 : savedInstanceState.getInt("current_page", 1);
        initSystemBars();
        setupToolbar();
        setupViews();
        if (savedInstanceState == null)
            pager.setCurrentItem(currentPage);
        ClipEventReporter.report("mine_collect_vc");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initSystemBars() {
        super.initSystemBars();
        ViewCompat.g(findViewById(AppResources7.ViewIds.nav_top_bar), 0);
    }

    private void setupViews() {
        pagerAdapter = new ClipVideoPagerAdapter(this, getSupportFragmentManager());
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);
        pager.a(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabs.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                pager.a(position, false);
            }
        });
        liveButton = (TintFloatingActionButton) findViewById(AppResources7.ViewIds.btn_live);
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickDelay.disableClicksBriefly(v);
                if (!BiliAccount.getInstance(ClipVideoActivity.this).isLoggedIn()) {
                    ToastHelper.showShort(ClipVideoActivity.this, AppResources7.StringIds.login_pls);
                    ClipNavigation.openLogin(ClipVideoActivity.this, 0);
                } else {
                    InfoEyesManager.reportDeprecatedStatic("video_shoot_entrance_click", new String[]{"platform", AppEnvironment.getChannel()});
                    ClipNavigation.requestRecordPermission(ClipVideoActivity.this, "100");
                }
            }
        });
        if (DensityUtils2.hasNavigationBar(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) liveButton.getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelSize(AppResources7.DimenIds.fab_margin) + DensityUtils2.getNavigationBarHeight(this);
            liveButton.setLayoutParams(params);
        }
        showFab();
    }

    protected void showFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            liveButton.show();
        }
    }

    @Override
    protected int getPageId() {
        return 36420;
    }

    private void setupToolbar() {
        final Toolbar toolbar = getToolbar();
        if (toolbar.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollInterpolator(new ShakeInterpolator());
            toolbar.requestLayout();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getItem(currentPage);
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onUserVisibleChanged(hasFocus);
            }
        }
    }

    public class ClipVideoPagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        FragmentManager fragmentManager;
        private final CodeProvider[] fragments = new CodeProvider[2];

        public ClipVideoPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
            this.fragmentManager = fm;
            fragments[0] = ClipNavigation.resolveClipFragment(context, 0);
            fragments[1] = ClipNavigation.resolveClipFragment(context, 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int types = fragments[position].getCode();
            return context.getString(types);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }
}

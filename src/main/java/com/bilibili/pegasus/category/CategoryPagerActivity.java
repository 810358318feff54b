package com.bilibili.pegasus.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import app.player.AppResources4;
import app.player.ErrorReporter2;
import app.player.PageTrackUtils;
import app.player.ThemeUtils;
import app.player.ToastHelper;
import app.player.TrackablePage;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.List;

import tv.danmaku.bili.category.CategoryHelper;
import tv.danmaku.bili.category.CategoryManager;
import tv.danmaku.bili.category.CategoryMeta;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class CategoryPagerActivity extends CategoryPagerActivity2 implements TrackablePage {

    private int partitionId;

    private CategoryPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The deep link is read only when the "p_tid" extra is missing.
        partitionId = intent.getIntExtra("p_tid", -1);
        int subPartitionId = intent.getIntExtra("s_tid", -1);
        if (partitionId == -1) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String uriStr = uri.toString().trim();
                if (TextUtils.equals(scheme, "bilibili")) {
                    // Two fixed URI prefixes map straight to partitions 13 and 167 without
                    // parsing.
                    if (uriStr.startsWith("bilibili://pgc/bangumi")) {
                        partitionId = 13;
                    } else if (uriStr.startsWith("bilibili://pgc/domestic")) {
                        partitionId = 167;
                    } else if (TextUtils.equals(host, "region")) {
                        String segment = uri.getLastPathSegment();
                        try {
                            // The last path segment is parsed first, so a link with a numeric last
                            // segment but no numeric "subid" keeps that partition. The failed
                            // subid parse is caught, and subPartitionId stays -1.
                            partitionId = Integer.parseInt(segment);
                            String subId = uri.getQueryParameter("subid");
                            subPartitionId = Integer.parseInt(subId);
                        } catch (NumberFormatException e) {
                            //ignore
                        }
                    }
                }
            }
        }
        if (partitionId == -1) {
            ToastHelper.showShort(this, AppResources4.string.partition_get_info_failed);
            finish();
            return;
        }
        final CategoryMeta categoryMeta = CategoryManager.getCategoryChild(getApplicationContext(), partitionId);
        // A partition id with no matching category is handled like a missing one.
        if (categoryMeta != null) {
            ensureToolbar();
            showBackButton();
            getSupportActionBar().setTitle(categoryMeta.mTypeName);

            FragmentManager fm = getSupportFragmentManager();
            pagerAdapter = new CategoryPagerAdapter(this, fm, categoryMeta);
            pagerAdapter.setViewPager(viewPager);
            viewPager.setAdapter(pagerAdapter);

            tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                // Starts at -1 so the first selected page is always reported, and reselecting the
                // same page is not reported again.
                private int lastPage = -1;

                @Override
                public void onPageSelected(int i) {
                    if (lastPage != i) {
                        lastPage = i;
                        CategoryTracker.trackSubdirectoryClick(pagerAdapter.getPageTitle(lastPage).toString());
                    }
                }
            });

            // Installed before the tab strip is bound to the pager.
            setupAppBarBehavior();
            tabStrip.setViewPager(viewPager);
            // Jumps to the sub-partition's page only on a fresh start, without animation. Index 0
            // is skipped because the pager already shows it.
            if (savedInstanceState == null && subPartitionId != -1) {
                int index = pagerAdapter.getPositionOfTid(subPartitionId);
                if (index != 0) {
                    viewPager.setCurrentItem(index, false);
                }
            }
        } else {
            ToastHelper.showShort(this, AppResources4.string.partition_get_info_failed);
            finish();
            return;
        }
    }

    public void selectSubPartition(int tid) {
        int index = 1;
        // When tid equals the adapter's currentTid the pager goes to page 1 without a lookup; any
        // other tid is mapped to its page by the adapter.
        if (tid != pagerAdapter.currentTid) {
            index = pagerAdapter.getPositionOfTid(tid);
        }
        viewPager.setCurrentItem(index, true);
    }

    public void selectPage(int index) {
        viewPager.setCurrentItem(index, true);
    }

    private void setupAppBarBehavior() {
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            // Starts at 0, so only tab clicks that move away from tab 0 are reported, and clicks
            // on the current tab are ignored.
            private int lastTab;

            @Override
            public void onTabClick(int index) {
                if (lastTab != index) {
                    if (lastTab == 0) {
                        try {
                            CategoryMeta categoryMeta = CategoryHelper
                                    .getCategory(CategoryPagerActivity.this, partitionId);
                            List<CategoryMeta> metas = categoryMeta.getChildren();
                            if (metas != null && metas.size() > 0) {
                                // Tab index minus one is used as the child index, so tab 1 reports
                                // the first child.
                                final CategoryMeta meta = metas.get(index - 1);
                                // Only partitions 23, 13 and 167 send a report, each under its own
                                // event name. Only 23 adds the is_navi field.
                                if (partitionId == 23) {
                                    InfoEyesManager.reportDeprecatedStatic("movie_recommend_subarea",
                                            new String[]{"title", meta.mTypeName,
                                            "tid", String.valueOf(meta.mTid),
                                            "is_navi", String.valueOf(1)});

                                } else if (partitionId == 13) {
                                    InfoEyesManager.reportDeprecatedStatic("bangumi_subarea",
                                            new String[]{"title", meta.mTypeName,
                                            "tid", String.valueOf(meta.mTid)});
                                } else if (partitionId == 167) {
                                    InfoEyesManager.reportDeprecatedStatic("bangumi_chn_subarea",
                                            new String[]{"title", meta.mTypeName,
                                            "tid", String.valueOf(meta.mTid)});
                                }
                            }

                        } catch (Exception e) {
                            // Any exception while looking up the category or its child is reported
                            // instead of stopping the click handling; lastTab is still updated
                            // afterwards.
                            ErrorReporter2.report(e);
                        }
                    }
                    lastTab = index;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (pagerAdapter != null) {
            // The adapter's category data is cleared and the reference dropped before the activity
            // is torn down.
            pagerAdapter.clearMeta();
            pagerAdapter = null;
        }
        super.onDestroy();
    }

    public static class CategoryRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            // Only switches pages and never starts an activity; the result is always null.
            return handleRoute(request);
        }

        public Void handleRoute(RouteRequest2 request) {
            if (request.context != null) {
                Bundle extras = request.extras;
                // Bundle.getInt gives 0 when "index" is absent, so such a route selects the first
                // page.
                int tabIndex = extras.getInt("index");
                final Activity top = ThemeUtils.findActivity(request.context);
                // The page changes only when the activity found from the request's context is a
                // CategoryPagerActivity. Otherwise the route does nothing.
                if (top instanceof CategoryPagerActivity) {
                    ((CategoryPagerActivity) top).selectPage(tabIndex);
                }
            }
            return null;
        }
    }

    public static Intent newIntent(Context context, int tid) {
        // -1 as the second id means no sub-partition, so the pager opens on its first page.
        return newIntent(context, tid, -1);
    }

    public static Intent newIntent(Context context, int tid, int parentTid) {
        Intent intent = new Intent(context, CategoryPagerActivity.class);
        intent.putExtra("p_tid", tid);
        // The second id is stored as "s_tid", which onCreate reads as the sub-partition to open.
        intent.putExtra("s_tid", parentTid);
        return intent;
    }

    @Override
    public String getPageName() {
        // Only the ten partition ids listed get a page-view name; any other id, including the
        // deep-link ids 13 and 167, gives null.
        return partitionId == 1 ? "traffic.animation.0.0.pv" :
                partitionId == 3 ? "traffic.music.0.0.pv" :
                        partitionId == 129 ? "traffic.dance.0.0.pv" :
                                partitionId == 4 ? "traffic.game.0.0.pv" :
                                        partitionId == 36 ? "traffic.science.0.0.pv" :
                                                partitionId == 160 ? "traffic.life.0.0.pv" :
                                                        partitionId == 119 ? "traffic.ghost.0.0.pv" :
                                                                partitionId == 155 ? "traffic.fashion.0.0.pv" :
                                                                        partitionId == 5 ? "traffic.entertainment.0.0.pv" :
                                                                                partitionId == 181 ? "traffic.filmtv.0.0.pv" : null;
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}

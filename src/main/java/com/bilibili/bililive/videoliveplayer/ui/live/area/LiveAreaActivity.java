/*
 * Hosts the live-area tab pager. onCreate builds the adapter and requests the area list, and
 * onPostCreate attaches the adapter and the tab strip. When the list arrives, the activity keeps
 * its own copy, appends the areas to the adapter and refreshes the tabs. Each page selection
 * reports a page view when the index differs from the last one. It also reports a live_area_show
 * event tagged with the shown tab's area as parent, or 0 for the first tab. The search panel
 * reuses an existing SearchFragment when one is found.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import app.player.BaseSearchSuggestionsFragment;
import app.player.CategoryPagerActivity2;
import app.player.ResourceIds6;

import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaArea;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.bililive.videoliveplayer.report.ReportManager;
import com.bilibili.norraria.videoliveplayer.report.tasks.LivePageVisitTask;
import com.bilibili.bililive.videoliveplayer.ui.live.search.SearchFragment;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class LiveAreaActivity extends CategoryPagerActivity2 {
    private LiveApiClient api;

    private AreaPagerAdapter pagerAdapter;
    /**
     * The last area list received; it is cleared and refilled on each successful load.
     */
    private List<NorraRiaArea> areas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();
        getSupportActionBar().setTitle(ResourceIds6.string.category_live);

        // api and pagerAdapter must both be set before setupToolbarInterpolator runs, since its
        // callback uses the adapter.
        api = LiveApiClient.getInstance();
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new AreaPagerAdapter(fm);

        setupToolbarInterpolator();
    }

    @Override
    protected BaseSearchSuggestionsFragment createSearchPanel() {
        // Builds a new SearchFragment only when none is found for this activity.
        SearchFragment sf = SearchFragment.findSearchFragment(this);
        if (sf == null) {
            sf = new SearchFragment();
        }
        return sf;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The adapter is attached here, after onCreate, and the tab strip is bound to the pager
        // only after its page listener is set.
        pager.setAdapter(pagerAdapter);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Starts at -1, so the first selection, page 0 included, always reports a page view.
            private int lastSelected = -1;

            @Override
            public void onPageSelected(int position) {
                if (lastSelected != position) {
                    lastSelected = position;
                    ReportManager.getInstance().reportPageView(LiveAreaActivity
                            .this, new String[]{String.valueOf(lastSelected)});
                }

                // Position 0 is the recommend tab, which has no real area id, so its event carries
                // 0 as the parent area.
                if(position == 0){
                    EventReporter.report(new LivePageVisitTask.PageVisitTaskBuilder()
                            .eventId("live_area_show")
                            .parentAreaId(0)
                            .areaId(0)
                            .build());
                } else {
                    EventReporter.report(new LivePageVisitTask.PageVisitTaskBuilder()
                            .eventId("live_area_show")
                            .parentAreaId(getCurrentAreaId())
                            .areaId(0)
                            .build());
                }
            }
        });
        tabs.setViewPager(pager);
    }

    /**
     * Requests the area list for this screen density and feeds a successful result into the
     * adapter and the tab strip.
     */
    public void setupToolbarInterpolator() {
        api.getLiveAreas(
                LiveApiClient.getDensityName(this),
                new ApiCallback<List<NorraRiaArea>>() {
                    @Override
                    public boolean isCancel() {
                        // The callback counts as cancelled once the activity is destroyed.
                        return isActivityDestroyed();
                    }

                    @Override
                    public void onSuccess(@Nullable List<NorraRiaArea> data) {
                        // A null body leaves the tabs unchanged, and onError does nothing, so
                        // after a failed first load only the recommend tab is shown.
                        if (data != null) {
                            areas.clear();
                            areas.addAll(data);
                            // areas is filled before updateAreas removes id-99 entries from the
                            // same list, so this copy still holds them while the tabs do not.
                            pagerAdapter.updateAreas(data);
                            // The tab strip is refreshed after the adapter, so it reads the new
                            // titles.
                            tabs.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }


    /**
     * Reads the area under the pager's current item from the adapter's list, where index 0 is the
     * recommend tab. Returns 0 when there is no adapter or no areas.
     */
    private long getCurrentAreaId() {
        if (pagerAdapter != null && pagerAdapter.areas != null && !pagerAdapter.areas.isEmpty()) {
            return pagerAdapter.areas.get(pager.getCurrentItem()).mId;
        } else {
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds6.id.searchable_search) {
            int index = pager.getCurrentItem();
            if (index != 0) {
                getCurrentAreaId();
            }
        }
        return super.onOptionsItemSelected(item);
    }

}

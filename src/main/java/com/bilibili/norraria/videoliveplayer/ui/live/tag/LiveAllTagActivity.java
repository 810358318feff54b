package com.bilibili.norraria.videoliveplayer.ui.live.tag;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;

import app.player.TabPagerAdapter;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;

/**
 * All live tags (live.bilibili.com/app/mytag/): the areas' tag pages (AreaTagFragment), one tab an
 * area, as LiveAllTagPresenter loads them with the user's own tags.
 */
public class LiveAllTagActivity extends BaseToolbarActivity implements TagView2 {
    private LiveAllTagPresenter presenter;
    private TabPagerAdapter adapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        pager = new ViewPager(this);
        pager.setId(R.id.pager);
        // The strip is a decor view at the top, its own height; the default params made it fill
        // the pager, its titles at the bottom under the pages.
        ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
        stripParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        stripParams.gravity = Gravity.TOP;
        pager.addView(new PagerTabStrip(this), stripParams);
        pager.setAdapter(adapter);
        ((ViewGroup) findViewById(R.id.content_layout)).addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        presenter = new LiveAllTagPresenter(this);
        presenter.loadTags(false);
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void showTags(List<? extends NorraRiaNewArea> subAreas, List<? extends NorraRiaNewArea.SubArea> dailyAreas) {
        if (subAreas == null || adapter.getCount() > 0) {
            return;
        }
        for (final NorraRiaNewArea area : subAreas) {
            final AreaTagFragment page = AreaTagFragment.Factory.newInstance(area, new ArrayList<>(dailyAreas));
            adapter.addTab(new TabPagerAdapter.Tab() {
                @Override
                public long getTabId() {
                    return area.id;
                }

                @Override
                public CharSequence getTitle(Context context) {
                    return area.name;
                }

                @Override
                public TabPagerAdapter.FragmentFactory getFragmentFactory() {
                    return page;
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    // The page has no row of the user's own tags and no loading, error or empty view of its own:
    // each area's page shows its own state.
    @Override
    public void showSubTags(List<? extends NorraRiaNewArea.SubArea> subAreas) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError() {
    }

    @Override
    public void hideError() {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void setLoading(boolean loading) {
    }

    // Asked for when the user's tags fail to load: the page is reloaded by reopening it, not
    // retried on its own.
    @Override
    public void refresh() {
    }

    /**
     * What a tag click reports: the page's area, the tag's 1-based place, its name, parent and id,
     * as the encoded params of the click event.
     */
    public static class ReportArgs {
        private final String areaName;
        private final int position;
        private final String tagName;
        private final long parentId;
        private final long id;

        public ReportArgs(String areaName, int position, String tagName, long parentId, long id) {
            this.areaName = areaName;
            this.position = position;
            this.tagName = tagName;
            this.parentId = parentId;
            this.id = id;
        }

        @Override
        public String toString() {
            return Uri.encode("{area:" + areaName + ";list:" + position + ";tag:" + tagName
                    + ";parent_area_id:" + parentId + ";area_id:" + id + "}");
        }
    }

    /** Posted when a tag is added to the user's tags (the live home reloads its tag row). */
    public static class TagAddedEvent {
    }

    /** Posted when an area's tag is picked. */
    public static class TagSelectEvent {
        public final NorraRiaNewArea.SubArea item;

        public TagSelectEvent(NorraRiaNewArea.SubArea item) {
            this.item = item;
        }
    }
}

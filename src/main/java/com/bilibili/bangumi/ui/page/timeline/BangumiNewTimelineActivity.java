package com.bilibili.bangumi.ui.page.timeline;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import app.R;
import app.player.TimeFormatter2;
import app.player.ToastHelper;

import com.bilibili.bangumi.data.page.timeline.TimelineApi;
import com.bilibili.bangumi.data.page.timeline.entity.BangumiTimelineDay;
import com.bilibili.base.PreferenceStore;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

/**
 * The release timeline (activity://bangumi/newtimeline/): a tab for each day that the timeline API
 * gives for timeline_filter_type, today's first, and the chosen day's seasons (TimelineAdapter).
 */
public class BangumiNewTimelineActivity extends BaseToolbarActivity {

    private TabLayout tabs;
    private RecyclerView list;
    private List<BangumiTimelineDay> days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bangumi_activity_timeline);
        initToolbar();
        showBackButton();
        setTitle(R.string.bangumi_timeline_title);
        tabs = (TabLayout) findViewById(R.id.tabs);
        list = (RecyclerView) findViewById(R.id.recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showDay(days.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        TimelineApi.getTimeline(getIntent().getIntExtra("timeline_filter_type", 0), new ApiCallback<List<BangumiTimelineDay>>() {
            @Override
            public void onDataSuccess(List<BangumiTimelineDay> data) {
                if (data != null && !data.isEmpty()) {
                    showDays(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (!TextUtils.isEmpty(t.getMessage())) {
                    ToastHelper.showShort(BangumiNewTimelineActivity.this, t.getMessage());
                }
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }

    private void showDays(List<BangumiTimelineDay> data) {
        days = data;
        int today = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isToday) {
                today = i;
            }
        }
        for (int i = 0; i < data.size(); i++) {
            tabs.addTab(tabs.newTab().setText(data.get(i).date), false);
        }
        tabs.getTabAt(today).select();
    }

    private void showDay(BangumiTimelineDay day) {
        if (day.seasons != null) {
            day.updateShowTime(TimeFormatter2.getBeijingCalendar(this).getTimeInMillis() / 1000L);
        }
        boolean guideClosed = new PreferenceStore(this).getBoolean(getString(R.string.pref_bangumi_timeline_guide_text_closed), false);
        // the guide row closes the list of today only
        list.setAdapter(new TimelineAdapter(this, day, false, true, day.isToday && !guideClosed));
    }
}

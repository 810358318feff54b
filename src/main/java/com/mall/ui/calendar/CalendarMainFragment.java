/*
 * Hosts the calendar screen: a tab strip over a ViewPager that holds one CalendarFragment per
 * week. The page query parameter of the launching intent goes to MainPresenter. The first load
 * ends in showCalendar, which feeds week displays and week data to the pager adapter and the tab
 * strip, or shows empty tips. Selecting a tab asks the presenter to load that tab's block of
 * weeks; those results reach the week fragments over the event bus, not through this class.
 * Tapping the error tip reloads the block of the current position.
 */
package com.mall.ui.calendar;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;
import app.player.UiUtils;

import com.mall.base.EventBus2;
import com.mall.base.context.MallUrlBuilder;
import com.mall.domain.calendar.CalendarDataVo;
import com.mall.ui.base.MallBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CalendarMainFragment extends MallBaseFragment implements CalendarMainContract.View2 {

    private CalendarMainContract.Presenter presenter;
    private ViewPager viewPager;
    private CalendarPageTabTrip tabStrip;
    private CalendarPagerAdapter pagerAdapter;
    /**
     * Last selected tab, 0 until a page is selected; onTipsClick uses it to pick the block to
     * reload.
     */
    private int currentPosition;
    /**
     * Null when the intent has no data URI or the URI has no page parameter.
     */
    private String page;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus2.getInstance().register(this);
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) {
            page = uri.getQueryParameter("page");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.mall_calendar_main, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.calendar_pager);
        tabStrip = (CalendarPageTabTrip) view.findViewById(R.id.calendar_tabs);
        tabStrip.setTabRes(R.layout.mall_calendar_item_tab);
        // The presenter constructor calls showData on this view. setInactive starts the first
        // load: week 0, page size 5, with the loading tips shown.
        presenter = new MainPresenter(this, page);
        presenter.setInactive();
        // Uses the child fragment manager, so the week fragments belong to this fragment rather
        // than the activity.
        pagerAdapter = new CalendarPagerAdapter<>(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Keeps two pages on each side of the current one alive, so nearby week fragments stay
        // registered for week events.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Does nothing if the tab's week is already marked loaded (see
                // MainPresenter.loadWeekOf).
                presenter.loadWeekOf(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        applyNightTheme();
    }

    @Override
    public void showData(CalendarMainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected List<View> createHeaderViews() {
        List<View> headerViews = new ArrayList<>();
        headerViews.add(createOrderTab());
        return headerViews;
    }

    @Override
    protected boolean isOverlayTitle() {
        return true;
    }

    private View createOrderTab() {
        final TextView orderTabView = new TextView(getActivity());
        orderTabView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        orderTabView.setGravity(Gravity.CENTER_VERTICAL);
        // setPadding takes raw pixels, so this is 10 px, not 10 dp.
        orderTabView.setPadding(10, 0, 0, 0);
        orderTabView.setText("\u8ba2\u5355");
        orderTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The night theme uses the dimmed white for the label.
        orderTabView.setTextColor(isNightMode() ? UiUtils.getColor(R.color.white_alpha30) : UiUtils.getColor(R.color.white));
        orderTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(MallUrlBuilder.buildOrderListUrl(0));
            }
        });
        return orderTabView;
    }




    @Override
    public String getStatisticsName() {
        return getString(R.string.mall_statistics_calendar);
    }

    @Override
    public void onDestroy() {
        EventBus2.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void showCalendar() {
        CalendarDataVo calendarDataVo = presenter.getCalendarData();
        // Needs calendar data with at least one week and non-null titles. Anything else hides the
        // pager and tab strip and shows the empty tips.
        if (calendarDataVo != null && calendarDataVo.weeks != null && calendarDataVo.weeks.size() >= 1 && presenter.getTitles() != null) {
            if (!TextUtils.isEmpty(calendarDataVo.pageTitle)) {
                setTitle(calendarDataVo.pageTitle);
            }
            tabStrip.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            // Adapter data and tab display entries are set before either notify call, so
            // bindTabView sees the new entries when the tabs are rebuilt.
            pagerAdapter.setData(presenter.getWeekDisplays(), presenter.getWeeks());
            tabStrip.setWeekTitleDatas(presenter.getWeekDisplays());
            tabStrip.setTabs(presenter.getTitles());
            tabStrip.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
        } else {
            tabStrip.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            showTips(getString(R.string.mall_calendar_empty_tips), null);
        }
    }

    private void applyNightTheme() {
        if (isNightMode()) {
            tabStrip.setBackgroundColor(UiUtils.getColor(R.color.gray_light_4));
            tabStrip.setIndicatorColor(UiUtils.getColor(R.color.mall_common_pink_night));
            // Passes a color resource id, unlike the two calls above, which pass resolved colors.
            tabStrip.setTabTextColor(R.color.mall_common_tab_night_selector);
        }
    }

    @Override
    public void onTipsClick(String msg) {
        // Only the error tip retries. Example: currentPosition 7 makes weekNoAt return the weekNo
        // of entry 5, and that five-week block is reloaded. Position 0 gives week 0, which repeats
        // the initial load and rebuilds the calendar.
        if (msg.equals("ERROR")) {
            int weekNo = presenter.weekNoAt(currentPosition);
            presenter.loadPage(weekNo, 5, page);
        }
    }

    @Override
    public void showEmpty() {
        showTips(getString(R.string.mall_calendar_empty_tips), null);
    }

    @Override
    public void showRetry() {
        showErrorTips();
    }

    @Override
    public void showLoading() {
        showLoadingTips();
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showContent() {
        hideTips();
    }

    @Override
    public void openPage(String url) {
        openUrl(url);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }
}

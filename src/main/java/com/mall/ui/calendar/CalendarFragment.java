/*
 * Shows one week of the calendar as a list of days inside the outer pager. The week number and
 * week data come from the fragment arguments, or from saved state when there are no arguments.
 * onViewCreated builds the two week-date heads and creates a CalendarPresenter for that week.
 * setInactive registers that presenter on the event bus, so weeks that MainPresenter loads later
 * reach this list through showDays. onDestroyView unregisters the presenter first and then this
 * fragment.
 */
package com.mall.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;
import app.player.UiUtils;

import com.mall.base.EventBus2;
import com.mall.domain.calendar.CalendarDays;
import com.mall.domain.calendar.CalendarWeeksData;
import com.mall.ui.base.HeaderFooterAdapter;
import com.mall.ui.base.MallSwiperRefreshFragment;

import java.util.List;

public class CalendarFragment extends MallSwiperRefreshFragment implements CalendarContract.CalendarView {

    private CalendarContract.Presenter presenter;
    private WeekAdapter adapter;
    private FrameLayout freshHeadLayout;
    private View headView;
    private TextView headWeekDate;
    private TextView freshHeadWeekDate;
    /**
     * Stays 0 when neither arguments nor saved state supply a week.
     */
    private int weekNo = 0;
    /**
     * Null when the pager adapter found no loaded week with this number. The list then stays empty
     * until a posted event carries this week.
     */
    private CalendarWeeksData weeksData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments win over saved state. Saved state is read only when the fragment has no
        // arguments.
        if (bundle != null) {
            weekNo = bundle.getInt("weekNo");
            weeksData = (CalendarWeeksData) bundle.getSerializable("weeksData");
        } else if (savedInstanceState != null) {
            weekNo = savedInstanceState.getInt("weekNo");
            weeksData = (CalendarWeeksData) savedInstanceState.getSerializable("weeksData");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved so that a fragment recreated without arguments restores the same week and its
            // cached days.
            outState.putInt("weekNo", weekNo);
            outState.putSerializable("weeksData", weeksData);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister call in onDestroyView.
        EventBus2.getInstance().register(this);
        initRecyclerView(view);
        // The presenter constructor also calls showData on this view. It must be built after
        // initRecyclerView, because showDays below uses both the adapter and the presenter.
        presenter = new CalendarPresenter(this, weekNo, weeksData);
        presenter.setInactive();
        // Shows the days that were already loaded when the page was built. Weeks loaded later
        // arrive through the presenter's event subscription instead.
        if (weeksData != null) {
            showDays(weeksData.days, weeksData.weekDateRange);
        }
        applyNightTheme();
    }


    /**
     * Inflates the same head layout twice. One copy sits in freshHeadLayout and is shown only for
     * an empty week. The other becomes the first adapter header above the day rows. The adapter
     * field is assigned only in createAdapter, so that must already have run.
     */
    private void initRecyclerView(View view) {
        freshHeadLayout = (FrameLayout) view.findViewById(R.id.fresh_head);
        // With a root given, inflate attaches the layout and returns the root itself. The lookup
        // below therefore searches freshHeadLayout.
        View headView = getActivity().getLayoutInflater().inflate(R.layout.mall_calendar_head, freshHeadLayout);
        freshHeadWeekDate = (TextView) headView.findViewById(R.id.calendar_week_date);

        // With no root, the layout's own params are not applied, so height and top margin are set
        // by hand below.
        this.headView = getActivity().getLayoutInflater().inflate(R.layout.mall_calendar_head, null);
        headWeekDate = (TextView) this.headView.findViewById(R.id.calendar_week_date);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelOffset(R.dimen.mall_home_calendar_week_date_header_height));
        params.setMargins(0, getActivity().getResources().getDimensionPixelOffset(R.dimen.mall_home_calendar_week_date_header_top_margin), 0, 0);
        this.headView.setLayoutParams(params);
        adapter.addHeader(this.headView);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }


    @Override
    protected boolean isOverlayTitle() {
        return true;
    }


    private void applyNightTheme() {
        if (isNightMode()) {
            getRecyclerView().setBackgroundColor(UiUtils.getColor(R.color.mall_common_background_night));
            headWeekDate.setTextColor(UiUtils.getColor(R.color.mall_common_secondary_text_night));
            freshHeadWeekDate.setTextColor(UiUtils.getColor(R.color.mall_common_secondary_text_night));
            // The week-date head added in initRecyclerView, whether or not it is still a header.
            headView.setBackgroundColor(UiUtils.getColor(R.color.mall_common_background_night));
        }
    }

    @Override
    public String getStatisticsName() {
        return null;
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        adapter = new WeekAdapter(getActivity());
        adapter.setBackgroundColorRes(R.color.mall_base_view_bg, getActivity());
        return adapter;
    }

    @Override
    protected void onLoadMore() {

    }

    @Override
    protected boolean isRefreshEnabled() {
        // Refresh is disabled and there is never more data, so the list is a single static page
        // per week.
        return false;
    }

    @Override
    protected boolean hasMoreData() {
        return false;
    }


    @Override
    public void onDestroyView() {
        // Unregisters the presenter from the bus so a destroyed view no longer receives week
        // events.
        presenter.setActive();
        EventBus2.getInstance().unregister(this);
        super.onDestroyView();
    }


    @Override
    public void showData(CalendarContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showDays(List<CalendarDays> days, String date) {
        // Null or empty days: the in-list header is unusable, so the standalone head shows the
        // date (if there is one) above the empty tips.
        if (days == null || days.size() < 1) {
            if (!TextUtils.isEmpty(date)) {
                freshHeadLayout.setVisibility(View.VISIBLE);
                freshHeadWeekDate.setText(date);
            }
            showTips(getString(R.string.mall_calendar_empty_tips), null);
        } else {
            freshHeadLayout.setVisibility(View.GONE);
            // With days but no date, the header row is removed rather than left blank.
            if (TextUtils.isEmpty(date)) {
                adapter.removeHeaderView();
            } else {
                headWeekDate.setText(date);
            }
            // The presenter is passed down to every day row and, through it, to the nested presale
            // lists.
            adapter.setData(days, presenter);
            adapter.notifyDataSetChanged();
        }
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

    /**
     * CalendarPresenter never calls the loading, empty and retry callbacks. Those states are shown
     * by CalendarMainFragment for the whole pager.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void showToast(String message) {
        UiUtils.showToast(message);
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showRetry() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showContent() {

    }
}

/*
 * Row for one calendar day: date and weekday labels over a nested vertical list of presale items.
 * The constructor sets up the nested RecyclerView, its divider and the night colors once. bind
 * then refreshes the labels and the nested list for whatever day the recycled row now shows,
 * reusing one PresaleAdapter per holder.
 */
package com.mall.ui.calendar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.ui.base.BaseViewHolder;
import app.R;
import app.player.ThemePreferences;
import app.player.UiUtils;

import com.mall.domain.calendar.CalendarDays;
import com.mall.domain.calendar.CalendarPresaleItem;
import com.mall.ui.widget.ListDividerDecoration;

import java.util.List;

public class DayViewHolder extends BaseViewHolder {

    private TextView dateView, weekdayView;
    private Activity activity;
    private RecyclerView recyclerView;
    private PresaleAdapter subAdapter;
    private CalendarContract.Presenter presenter;
    private LinearLayout dateWeekdayLayout;
    private LinearLayout recyclerLayout;
    /**
     * Read once when the holder is built. A theme change affects only holders created afterwards.
     */
    private boolean nightMode;

    DayViewHolder(View itemView, Activity activity, CalendarContract.Presenter presenter) {
        super(itemView);
        nightMode = ThemePreferences.isNightTheme(activity);
        this.activity = activity;
        this.presenter = presenter;
        recyclerView = (RecyclerView) itemView.findViewById(R.id.calendar_daylist_recy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The divider drawable follows the same night flag as the colors below.
        Drawable divider = nightMode ? ContextCompat.getDrawable(this.activity, R.drawable.mall_list_divider_night) : ContextCompat.getDrawable(this.activity, R.drawable.mall_list_divider);
        // Added once here. Adding it in bind would stack another decoration on every rebind.
        recyclerView.addItemDecoration(new ListDividerDecoration(this.activity, 1, divider));
        dateView = (TextView) itemView.findViewById(R.id.calendar_list_date);
        weekdayView = (TextView) itemView.findViewById(R.id.calendar_list_weekday);
        dateWeekdayLayout = (LinearLayout) itemView.findViewById(R.id.ll_date_and_weekday);
        recyclerLayout = (LinearLayout) itemView.findViewById(R.id.ll_rv);
        applyNightTheme();
    }

    /**
     * Replaces the presenter on every bind so the nested list uses the one currently passed by
     * WeekAdapter. A null day leaves the previous day's labels and items in place.
     */
    public void bind(CalendarDays day, CalendarContract.Presenter presenter) {
        this.presenter = presenter;
        if (day != null) {
            dateView.setText(day.dayNO);
            weekdayView.setText(day.weekDay);
            bindSubList(day.presaleItems);
        }
    }

    private void bindSubList(List<CalendarPresaleItem> presaleItems) {
        // With null items the nested list keeps showing whatever it last held.
        if (activity != null && presaleItems != null) {
            if (subAdapter == null) {
                // Created lazily and kept for the holder's lifetime, so rebinding only swaps its
                // data.
                subAdapter = new PresaleAdapter(activity);
            }
            recyclerView.setAdapter(subAdapter);
            subAdapter.setData(presaleItems, presenter);
            subAdapter.notifyDataSetChanged();
        }
    }

    private void applyNightTheme() {
        if (nightMode) {
            dateView.setTextColor(UiUtils.getColor(R.color.mall_common_secondary_text_night));
            weekdayView.setTextColor(UiUtils.getColor(R.color.mall_common_secondary_text_night));
            dateWeekdayLayout.setBackgroundResource(R.drawable.mall_calendar_week_bg_night);
            recyclerLayout.setBackgroundResource(R.drawable.mall_home_card_bg_night);
        }
    }

}

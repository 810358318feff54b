/*
 * Body adapter for one week's list in CalendarFragment: one DayViewHolder per CalendarDays entry,
 * below the header that the fragment adds.
 */
package com.mall.ui.calendar;

import android.app.Activity;
import android.view.ViewGroup;

import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;
import app.R;

import com.mall.domain.calendar.CalendarDays;

import java.util.ArrayList;
import java.util.List;

public class WeekAdapter extends HeaderFooterAdapter {

    private List<CalendarDays> days = new ArrayList<>();
    private Activity activity;
    private CalendarContract.Presenter presenter;

    public WeekAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the list; the caller must call notifyDataSetChanged. A null list gives a count of
     * 0.
     */
    public void setData(List<CalendarDays> days, CalendarContract.Presenter presenter) {
        this.days = days;
        this.presenter = presenter;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the row root's layout attributes from XML are not applied
        // (PresaleAdapter passes its parent instead). Returns null when no activity was given.
        return activity != null ? new DayViewHolder(activity.getLayoutInflater().inflate(R.layout.mall_calendar_list_item, null, false), activity, presenter) : null;
    }


    @Override
    public int getBodyCount() {
        return days == null ? 0 : days.size();
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        // Passes the current presenter on each bind, which replaces the one the holder was created
        // with.
        if (holder instanceof DayViewHolder) {
            ((DayViewHolder) holder).bind(days.get(position), presenter);
        }
    }
}

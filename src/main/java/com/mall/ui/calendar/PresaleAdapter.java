/*
 * Nested list adapter for one day's presale items. It holds the item list and presenter that
 * DayViewHolder passes in and hands both to each CalendarPresaleHolder it creates and binds.
 */
package com.mall.ui.calendar;

import android.app.Activity;
import android.view.ViewGroup;

import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;
import app.R;

import com.mall.domain.calendar.CalendarPresaleItem;

import java.util.ArrayList;
import java.util.List;

public class PresaleAdapter extends HeaderFooterAdapter {
    private List<CalendarPresaleItem> items = new ArrayList<>();
    private Activity activity;
    private CalendarContract.Presenter presenter;

    public PresaleAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given references; the caller must call notifyDataSetChanged. A null list gives a
     * count of 0.
     */
    public void setData(List<CalendarPresaleItem> items, CalendarContract.Presenter presenter) {
        this.items = items;
        this.presenter = presenter;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        // Returns null when no activity was given. The presenter captured here is passed again on
        // every bind, so a holder can use the latest one.
        return activity != null ? new CalendarPresaleHolder(activity.getLayoutInflater().inflate(R.layout.mall_calendar_sub_list_item, parent, false), activity, presenter) : null;
    }

    @Override
    public int getBodyCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        // Body positions run from 0 to getBodyCount minus 1, so get(position) stays within the
        // items list.
        if (holder instanceof CalendarPresaleHolder) {
            ((CalendarPresaleHolder) holder).bindItem(items.get(position), presenter);
        }
    }
}

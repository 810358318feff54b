/*
 * A PagerSlidingTabStrip whose tabs can show a year line above the week title. The host passes one
 * CalendarWeeksDisPlay per tab to setWeekTitleDatas before notifyDataSetChanged, and bindTabView
 * reads the entry at each tab's position.
 */
package com.mall.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.player.FormatUtils;
import app.R;

import com.mall.domain.calendar.CalendarWeeksDisPlay;
import com.mall.ui.widget.PagerSlidingTabStrip;

import java.util.List;

public class CalendarPageTabTrip extends PagerSlidingTabStrip {

    /**
     * Matched to tabs by index, so it must be in the same order as the titles given to setTabs.
     */
    private List<CalendarWeeksDisPlay> weekTitleDatas;

    public CalendarPageTabTrip(Context context) {
        super(context);
    }

    public CalendarPageTabTrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarPageTabTrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setWeekTitleDatas(List<CalendarWeeksDisPlay> weekTitleDatas) {
        this.weekTitleDatas = weekTitleDatas;
    }

    @Override
    protected void bindTabView(int position, View cellView) {
        // Skips binding when the tab has no matching display entry, for example when there are
        // more titles than entries.
        if (cellView != null && position < getTabCount() && weekTitleDatas != null && position < weekTitleDatas.size()) {
            TextView year = (TextView) cellView.findViewById(R.id.tab_next_year);
            TextView title = (TextView) cellView.findViewById(R.id.tab_title);
            if (year != null) {
                Log.i("mylog", "position:" + position + "--year=" + weekTitleDatas.get(position).year);
                // A year of 0 means no year line. A nonzero year shows the year and shrinks the
                // title from 14sp to 12sp to make room.
                if (weekTitleDatas.get(position).year != 0) {
                    year.setVisibility(VISIBLE);
                    year.setText(FormatUtils.intToString(weekTitleDatas.get(position).year));
                    if (title != null) {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    }
                } else {
                    year.setVisibility(GONE);
                    if (title != null) {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    }
                }
            }
        }
    }
}

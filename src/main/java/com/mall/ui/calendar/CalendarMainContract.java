/*
 * Declares how the outer calendar screen and its presenter talk. The presenter loads weeks in
 * pages and exposes the calendar data, week list, tab titles and per-tab display entries. The view
 * shows the pager, opens pages and clears tips.
 */
package com.mall.ui.calendar;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;
import com.mall.domain.calendar.CalendarDataVo;
import com.mall.domain.calendar.CalendarWeeksData;
import com.mall.domain.calendar.CalendarWeeksDisPlay;

import java.util.List;

public class CalendarMainContract {

    interface Presenter extends VisibilityState {

        void loadPage(int weekNo, int pageSize, String page);

        int weekNoAt(int position);

        List<CalendarWeeksData> getWeeks();

        List<String> getTitles();

        List<CalendarWeeksDisPlay> getWeekDisplays();

        CalendarDataVo getCalendarData();

        void loadWeekOf(int position);
    }

    interface View2 extends BaseView<Presenter> {
        void showCalendar();

        void openPage(String url);

        void showContent();
    }

}

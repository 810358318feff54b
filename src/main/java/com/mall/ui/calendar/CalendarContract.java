/*
 * Declares how a single week's list and its presenter talk: the presenter passes URLs on, and the
 * view shows days, opens pages and shows content.
 */
package com.mall.ui.calendar;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;
import com.mall.domain.calendar.CalendarDays;

import java.util.List;

public class CalendarContract {

    interface Presenter extends VisibilityState {

        void handleUrl(String url);
    }

    interface CalendarView extends BaseView<Presenter> {

        void showDays(List<CalendarDays> days, String date);

        void openPage(String url);

        void showContent();

    }
}

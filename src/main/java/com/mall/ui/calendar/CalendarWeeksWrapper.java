/*
 * Wraps a list of CalendarWeeksData in a public field; the constructor stores the given list
 * reference.
 */
package com.mall.ui.calendar;

import com.mall.domain.calendar.CalendarWeeksData;

import java.util.List;

public class CalendarWeeksWrapper {
    public List<CalendarWeeksData> weeks;
    public CalendarWeeksWrapper(List<CalendarWeeksData> weeks) {
        this.weeks = weeks;
    }
}

/*
 * One calendar week: its number, date range text and days. It is serializable, and weeks sort in
 * ascending weekNo.
 */
package com.mall.domain.calendar;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

import java.io.Serializable;
import java.util.List;

@Keep
public class CalendarWeeksData extends BaseModel implements Serializable, Comparable<CalendarWeeksData>{

    public List<CalendarDays> days;

    public String weekDateRange;

    public int weekNo;


    public Integer getWeekNo(){
        return weekNo;
    }

    /**
     * Compares the boxed week numbers, so week 3 against week 5 gives a negative result and equal
     * numbers give zero.
     */
    @Override
    public int compareTo(CalendarWeeksData week) {
        return this.getWeekNo().compareTo(week.getWeekNo());
    }
}

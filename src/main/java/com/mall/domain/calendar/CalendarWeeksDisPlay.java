/*
 * One week tab entry; its weekNo is matched against CalendarWeeksData.weekNo, and isLoaded is set
 * once that week's data has arrived.
 */
package com.mall.domain.calendar;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class CalendarWeeksDisPlay extends BaseModel {
    /**
     * 周次
     */
    public int weekNo;

    /**
     *周标题
     */
    public String title;

    /**
     * 年度
     */
    public int year;

    public boolean isLoaded;
}

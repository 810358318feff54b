/*
 * One day of a calendar week: its weekday label, its day number kept as text, and the presale
 * items listed on that day.
 */
package com.mall.domain.calendar;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

import java.io.Serializable;
import java.util.List;

@Keep
public class CalendarDays extends BaseModel implements Serializable {

    public List<CalendarPresaleItem> presaleItems;

    public String weekDay;

    public String dayNO;

}

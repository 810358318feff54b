/*
 * Response wrapper whose single vo field holds the calendar payload.
 */
package com.mall.domain.calendar;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class CalendarDataBean extends BaseModel {

    public CalendarDataVo vo;
}

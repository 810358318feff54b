/*
 * Calendar payload: the first and last week numbers, the total week count, the page title, the
 * week tab list and the weeks whose data came back.
 */
package com.mall.domain.calendar;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

import java.util.List;

@Keep
public class CalendarDataVo extends BaseModel {
    public int firstWeekNO;

    public int lastWeekNO;

    public int maxWeekCount;

    @JSONField(name = "pageTitle")
    public String  pageTitle;

    /**
     * Read from the JSON key firstRequestWeekNoList; CalendarRepository sets isLoaded on its
     * entries.
     */
    @JSONField(name = "firstRequestWeekNoList")
    public List<CalendarWeeksDisPlay> weekNoList;

    public List<CalendarWeeksData> weeks;

}

/*
 * Holds the calendar screen's state and fetches calendar data from the network. loadCalendar does
 * not store its response; it only hands it to the callback. setCalendarData takes a vo and does
 * four things: it points weeks at the vo's own list, rebuilds the week titles from the vo's tab
 * list, copies maxWeekCount and flags the tabs whose weeks arrived. addWeeks appends further weeks
 * to that same list. The getters return the stored lists themselves, so a caller holding one sees
 * later changes.
 */
package com.mall.domain.calendar;

import android.support.annotation.NonNull;

import app.player.ApiCall;
import app.player.CalendarApiService;
import app.player.FormatUtils;
import app.player.ResourceIds10;
import app.player.ServiceFactory;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;

import java.util.ArrayList;
import java.util.List;

public class CalendarRepository {

    private CalendarApiService apiService;

    private List<CalendarWeeksDisPlay> weekDisplays;

    private List<String> weekTitles;

    private List<CalendarWeeksData> weeks;

    private CalendarDataVo calendarData;

    private int maxWeekCount;

    private String fromPage;


    /**
     * Both list fields start empty, so setWeekDisplays and getWeekTitles work before any data
     * arrives; weeks stays null until setCalendarData gets a non-null vo.
     */
    public CalendarRepository(){
        weekTitles = new ArrayList<>();
        weekDisplays = new ArrayList<>();
        if (apiService == null) {
            apiService = ServiceFactory.create(CalendarApiService.class, MallContext.getInstance().createRouter().getSentinel());
        }
    }

    /**
     * Same setup as the no-argument constructor, and it also keeps the given page name in
     * fromPage.
     */
    public CalendarRepository(String fromPage){
        weekTitles = new ArrayList<>();
        weekDisplays = new ArrayList<>();
        if (apiService == null) {
            apiService = ServiceFactory.create(CalendarApiService.class, MallContext.getInstance().createRouter().getSentinel());
        }
        this.fromPage = fromPage;
    }

    /**
     * Enqueues an asynchronous request for weeks firstWeekNO through lastWeekNO and returns the
     * enqueued call. On success the unwrapped bean goes to callback.onSuccess2, and on failure the
     * throwable goes to callback.onError. The fromPage sent is this argument, not the field, and
     * no repository state changes here.
     */
    public ApiCall loadCalendar(final SafeCallback<CalendarDataBean> callback, int firstWeekNO, int lastWeekNO, String fromPage){
        ApiCall<GeneralResponse<CalendarDataBean>> api = apiService.loadCalendar(firstWeekNO, lastWeekNO, fromPage);
        api.enqueue(new MallApiCallback<CalendarDataBean>(){
            @Override
            public void onSuccess(@NonNull CalendarDataBean data) {
                callback.onSuccess2(data);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }

        });
        return api;
    }

    /**
     * Keeps the given list itself and rebuilds weekTitles from it in the same order, one title per
     * entry, null titles included. A null or empty list leaves weekTitles empty.
     */
    public void setWeekDisplays(List<CalendarWeeksDisPlay> displays){
        this.weekDisplays = displays;
        weekTitles.clear();
        if (weekDisplays != null && weekDisplays.size() > 0){
            for (CalendarWeeksDisPlay display : weekDisplays){
                weekTitles.add(display.title);
            }
        }
    }

    /**
     * The replacement is written into the stored list on every call, so the first tab's own title
     * is lost and the caller gets that same list, not a copy.
     */
    public List<String> getWeekTitles(){
        // 第一项显示为"本周"
        if (weekTitles != null && weekTitles.size() >= 1){
            weekTitles.set(0, FormatUtils.getStringById((ResourceIds10.StringRes2.mall_calendar_current_week)));
        }
        return weekTitles;
    }

    public List<CalendarWeeksDisPlay> getWeekDisplays(){
        return weekDisplays;
    }

    /**
     * Appends to the list taken from the vo in setCalendarData, so calendarData.weeks grows as
     * well. It needs a prior setCalendarData with a non-null vo, because weeks is null until then.
     */
    public void addWeeks(List<CalendarWeeksData> weeks){
        this.weeks.addAll(weeks);
    }

    public List<CalendarWeeksData> getWeeks(){
        return weeks;
    }

    /**
     * A null vo only clears calendarData; weeks, displays, titles and maxWeekCount keep their old
     * values. For a non-null vo the tab list is stored before markLoadedWeeks runs, and both use
     * the same objects, so the flags it sets show up in getWeekDisplays.
     */
    public void setCalendarData(CalendarDataVo calendarData){
        this.calendarData = calendarData;
        if (this.calendarData != null){
            weeks = this.calendarData.weeks;
            setWeekDisplays(this.calendarData.weekNoList);
            setMaxWeekCount(this.calendarData.maxWeekCount);
            markLoadedWeeks(this.calendarData);
        }
    }

    public void setMaxWeekCount(int maxWeekCount){
        this.maxWeekCount = maxWeekCount;
    }

    // 已返回数据的周标记为已加载
    private void markLoadedWeeks(CalendarDataVo calendarData){
        // Needs at least one week and one tab. Each week is checked against every tab by weekNo;
        // for example, weeks 12 and 13 against tabs 11 to 14 flag tabs 12 and 13. This method only
        // sets flags and never clears them.
        if (calendarData.weeks != null && calendarData.weeks.size() >= 1 && calendarData.weekNoList != null
                && calendarData.weekNoList.size() >= 1) {
            for (CalendarWeeksData monitorVo : calendarData.weeks) {
                for (CalendarWeeksDisPlay listVo : calendarData.weekNoList) {
                    if (monitorVo.weekNo == listVo.weekNo) {
                        listVo.isLoaded = true;
                    }
                }
            }
        }
    }

    public CalendarDataVo getCalendarData(){
        return calendarData;
    }

}

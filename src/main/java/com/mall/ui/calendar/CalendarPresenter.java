/*
 * Presenter for one week's list. It keeps the week number it was created for. While it is
 * registered on the event bus, between setInactive and setActive, it picks that week out of each
 * posted CalendarWeeksWrapper and hands the week's days and date range to the view. URL requests
 * are forwarded to the view.
 */
package com.mall.ui.calendar;

import com.squareup.otto.Subscribe;

import com.mall.base.BasePresenter;
import com.mall.base.EventBus2;
import com.mall.domain.calendar.CalendarRepository;
import com.mall.domain.calendar.CalendarWeeksData;

import java.util.List;

public class CalendarPresenter extends BasePresenter implements CalendarContract.Presenter {

    private CalendarContract.CalendarView view;
    private CalendarRepository repository;
    private List<CalendarWeeksData> weekDataList;
    private CalendarWeeksData weekData;
    private int weekNo;

    public CalendarPresenter(CalendarContract.CalendarView view, int weekNo, CalendarWeeksData weekData) {
        super(view);
        this.view = view;
        this.weekData = weekData;
        this.weekNo = weekNo;
        // Gives the view this presenter during construction, so the view's field is set before the
        // constructor returns.
        view.showData(this);
        repository = new CalendarRepository();
    }

    @Override
    public void setInactive() {
        EventBus2.getInstance().register(this);
    }


    /**
     * Otto calls this for every CalendarWeeksWrapper posted while the presenter is registered.
     * Blocks that do not contain this week change nothing on screen.
     */
    @Subscribe
    public void updateDayList(CalendarWeeksWrapper data) {
        if (data != null && data.weeks != null) {
            weekDataList = data.weeks;
            for (int i = 0; i < weekDataList.size(); i++) {
                // Each matching entry triggers showDays, so a wrapper with a duplicate week
                // redraws the list once per duplicate.
                if (weekNo == weekDataList.get(i).weekNo) {
                    view.showDays(weekDataList.get(i).days, weekDataList.get(i).weekDateRange);
                }
            }
        }
    }

    @Override
    public void setActive() {
        EventBus2.getInstance().unregister(this);
        super.setActive();
    }


    @Override
    public void handleUrl(String url) {
        view.openPage(url);
    }

}

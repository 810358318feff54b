/*
 * Loads the calendar for the outer screen in blocks of five weeks and shares the results two ways.
 * Week number 0 marks the initial load: its result is stored in the repository as the whole
 * calendar and drives showCalendar. Later blocks are appended with addWeeks. Each successful
 * response that has weeks is also posted on the event bus as a CalendarWeeksWrapper, which every
 * registered CalendarPresenter filters by its own week. One load is tracked at a time under the
 * key CALL_LOAD, and setActive cancels it.
 */
package com.mall.ui.calendar;

import app.player.ApiCall;

import com.mall.base.BasePresenter;
import com.mall.base.EventBus2;
import com.mall.base.SafeCallback;
import com.mall.domain.calendar.CalendarDataBean;
import com.mall.domain.calendar.CalendarDataVo;
import com.mall.domain.calendar.CalendarRepository;
import com.mall.domain.calendar.CalendarWeeksData;
import com.mall.domain.calendar.CalendarWeeksDisPlay;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainPresenter extends BasePresenter implements CalendarMainContract.Presenter {
    private CalendarMainContract.View2 view;
    private CalendarRepository repository;
    /**
     * Only the CALL_LOAD key is used, so each new load replaces the previous entry.
     */
    private Map<String, ApiCall> loadingCalls = new HashMap<>();
    private String page;

    public MainPresenter(CalendarMainContract.View2 view, String page) {
        super(view);
        this.view = view;
        view.showData(this);
        this.page = page;
        repository = new CalendarRepository(page);
    }


    @Override
    public void setInactive() {
        // Starts the initial load: week 0 in a block of five.
        loadPage(0, 5, page);
    }

    private void cancelCall(String key) {
        // Cancels only a call that has already been executed. A call that has not yet started is
        // simply replaced in the map by the next put.
        if (loadingCalls.get(key) != null && loadingCalls.get(key).isExecuted()) {
            loadingCalls.get(key).cancel();
        }
    }

    @Override
    public void setActive() {
        super.setActive();
        // Cancels every tracked call once the owner is active again, so late responses do not
        // reach a torn-down view.
        Iterator<Map.Entry<String, ApiCall>> iterator = loadingCalls.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ApiCall> call = iterator.next();
            if (call.getValue() != null) {
                call.getValue().cancel();
            }
        }

    }

    @Override
    public void loadPage(final int weekNo, int pageSize, String page) {
        // Loading tips appear only for the initial load. Later blocks load silently behind the
        // visible pager.
        if (weekNo == 0) {
            view.showLoading();
        }
        // A newer request cancels the tracked earlier one, so fast swipes across blocks leave only
        // the latest load in the map.
        cancelCall("CALL_LOAD");
        ApiCall call = repository.loadCalendar(new SafeCallback(this) {
                                                   @Override
                                                   public void onSuccess2(Object data) {
                                                       onDataLoaded((CalendarDataBean) data);
                                                   }

                                                   public void onDataLoaded(CalendarDataBean data) {
                                                       if (weekNo == 0) {
                                                           if (data == null || data.vo == null) {
                                                               view.showEmpty();
                                                           } else {
                                                               repository.setCalendarData(data.vo);
                                                               view.showCalendar();
                                                           }
                                                       } else if (data != null && data.vo != null) {
                                                           repository.addWeeks(data.vo.weeks);
                                                       }
                                                       view.showContent();
                                                       // Posted after both the initial load and later
                                                       // blocks, so open week fragments fill in from either
                                                       // response.
                                                       if (data != null && data.vo != null && data.vo.weeks != null) {
                                                           CalendarWeeksWrapper event = new CalendarWeeksWrapper(data.vo.weeks);
                                                           EventBus2.getInstance().post(event);
                                                       }
                                                   }

                                                   @Override
                                                   public void onError(Throwable t) {
                                                       // The retry tips lead back to
                                                       // CalendarMainFragment.onTipsClick, which reloads
                                                       // the block of the current position.
                                                       view.showRetry();
                                                   }
                                               }, weekNo, pageSize, this.page
        );
        loadingCalls.put("CALL_LOAD", call);

    }

    @Override
    public List<CalendarWeeksData> getWeeks() {
        return repository.getWeeks();
    }

    @Override
    public List<String> getTitles() {
        return repository.getWeekTitles();
    }

    @Override
    public List<CalendarWeeksDisPlay> getWeekDisplays() {
        return repository.getWeekDisplays();
    }

    @Override
    public CalendarDataVo getCalendarData() {
        return repository.getCalendarData();
    }

    /**
     * Loads the five-week block that holds position, only if that entry is not marked loaded.
     * Example: position 7 unloaded gives root 5, so loadPage(weekNo of entry 5, 5). An
     * out-of-range position or an already loaded entry loads nothing.
     */
    @Override
    public void loadWeekOf(int position) {
        List<CalendarWeeksDisPlay> weekDisplays = getWeekDisplays();
        // -1 means nothing to load.
        int weekNo = -1;
        if (weekDisplays != null && position < weekDisplays.size() && weekDisplays.get(position) != null && !weekDisplays.get(position).isLoaded) {
            // first position of the block of five weeks holding this position
            int root = position / 5 * 5;
            if (root >= 0 && root < weekDisplays.size()) {
                weekNo = weekDisplays.get(root).weekNo;
            } else {
                weekNo = -1;
            }
        }
        if (weekNo != -1) {
            loadPage(weekNo, 5, page);
        }
    }

    /**
     * Maps a tab position to the week number that starts its block. Position 0, or a position
     * outside the display list, is returned as is; position 0 therefore yields week 0 and the
     * initial load path. Example: position 12 with 15 entries gives root 10, so the result is the
     * weekNo of entry 10.
     */
    @Override
    public int weekNoAt(int position) {
        List<CalendarWeeksDisPlay> weekDisplays = getWeekDisplays();
        int weekNo = position;
        if (weekDisplays != null && position < weekDisplays.size() && weekDisplays.get(position) != null && position != 0) {
            // first position of the block of five weeks holding this position
            int root = position / 5 * 5;
            if (root >= 0 && root < weekDisplays.size()) {
                weekNo = weekDisplays.get(root).weekNo;
            }
        }
        return weekNo;
    }
}

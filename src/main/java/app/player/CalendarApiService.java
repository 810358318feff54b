package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.calendar.CalendarDataBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 演出日历remote接口
 */
@BaseUrl("https://mall.bilibili.com")
public interface CalendarApiService {
    /**
     * 加载演出日历总体数据
     */
    @GET("/mall-c/home/calendar/list")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    ApiCall<GeneralResponse<CalendarDataBean>> loadCalendar(@Query("startWeekNO") int startWeekNO,
                                                            @Query("limitWeekSize") int limitWeekSize,
                                                            @Query("page") String page
    );

}

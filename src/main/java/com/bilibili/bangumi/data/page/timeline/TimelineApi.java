package com.bilibili.bangumi.data.page.timeline;

import app.player.ApiCall;
import app.player.ServiceLocator;

import com.bilibili.bangumi.data.page.timeline.entity.BangumiTimelineDay;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The release timeline's days, each with the seasons that air on it, for a timeline filter type. */
public final class TimelineApi {

    @BaseUrl("https://api.bilibili.com")
    interface Service {
        @GET("/pgc/app/timeline")
        ApiCall<GeneralResponse<List<BangumiTimelineDay>>> getTimeline(@Query("filter_type") int filterType);
    }

    private TimelineApi() {
    }

    public static void getTimeline(int filterType, ApiCallback<List<BangumiTimelineDay>> callback) {
        ServiceLocator.getService(Service.class).getTimeline(filterType).enqueue(callback);
    }
}

/*
 * Sends a task's outcome as a form-encoded POST with task_id, status and url fields, through a
 * service interface that ServiceFactory builds from ReportApi.
 */
package com.common.bili.laser;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class LaserReporter {

    /**
     * Enqueues the call and returns at once; the response is not read here.
     */
    public void report(int taskId, int status, String url) {
        ServiceFactory.createService(ReportApi.class).laserReport(taskId, status, url).enqueue();
    }

    @BaseUrl("https://app.api.example")
    interface ReportApi {

        @FormUrlEncoded
        @POST("x/resource/laser")
        ApiCall<GeneralResponse<JSONObject>> laserReport(@Field("task_id") int task_id, @Field("status") int status,
                                                         @Field("url") String url);
    }

}

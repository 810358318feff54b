/*
 * Declares the remote calls for log report tasks: a GET that queries the current task and yields
 * its log date, and a form-encoded POST that reports a task's state and reason. Both calls send
 * the caller's access key.
 */
package com.bilibili.userfeedback.laserreport;

import android.support.annotation.Keep;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Keep
@BaseUrl("https://api.example")
public interface LogReportService {

    @Keep
    class LogDate {
        /**
         * The field is named to match the response's key, which is why this class is kept from
         * renaming.
         */
        public long log_date;
    }

    @GET("/x/laser/app/query")
    ApiCall<GeneralResponse<LogDate>> queryReportTask(@Query("access_key") String accessKey
            , @Query("source_type") int sourceType);


    @FormUrlEncoded
    @POST("/x/laser/app/update")
    ApiCall<GeneralResponse<Void>> updateReportTask(
              @Field("platform") int platform
            , @Field("access_key") String accessKey
            , @Field("task_state") int taskState
            , @Field("reason") String reason);

}

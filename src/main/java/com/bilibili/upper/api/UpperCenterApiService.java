package com.bilibili.upper.api;

import com.bilibili.okretro.GeneralResponse;
import app.player.ApiCall;
import com.bilibili.upper.api.bean.UpMessageBean;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;
import com.bilibili.upper.api.bean.VideoDetail;
import com.bilibili.upper.manuscript.bean.ManuscriptBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The uploader centre's API (its paths are this app's own: the first commit names none): the
 * centre's index and messages, the manuscripts and one manuscript's parts, a task taken, a
 * manuscript deleted, a comment liked.
 */
@BaseUrl("https://member.bilibili.com")
public interface UpperCenterApiService {

    @GET("/x/app/up/index")
    ApiCall<GeneralResponse<UpperCenterIndexBean>> index(@Query("access_key") String accessKey, @Query("version") long version);

    @GET("/x/app/up/message")
    ApiCall<GeneralResponse<UpMessageBean>> upMessages(@Query("access_key") String accessKey);

    @GET("/x/app/up/archives")
    ApiCall<GeneralResponse<ManuscriptBean>> manuscripts(@Query("access_key") String accessKey, @Query("tid") long tid,
                                                        @Query("class") String status, @Query("pn") int page, @Query("ps") int pageSize,
                                                        @Query("keyword") String keyword, @Query("order") int order);

    @GET("/x/app/up/archive/view")
    ApiCall<GeneralResponse<VideoDetail>> videoDetail(@Query("access_key") String accessKey, @Query("aid") long aid);

    @FormUrlEncoded
    @POST("/x/app/up/archive/delete")
    ApiCall<GeneralResponse<Void>> deleteManuscript(@Field("access_key") String accessKey, @Field("aid") long aid);

    @FormUrlEncoded
    @POST("/x/app/up/task/accept")
    ApiCall<GeneralResponse<Void>> acceptTask(@Field("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/app/up/reply/action")
    ApiCall<GeneralResponse<Void>> replyAction(@Field("access_key") String accessKey, @Field("oid") long oid, @Field("type") long type,
                                               @Field("rpid") long rpid, @Field("action") int action);
}

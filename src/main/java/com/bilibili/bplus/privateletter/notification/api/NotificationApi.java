/*
 * Declares the notification list endpoints as a Retrofit-style interface; ServiceFactory creates
 * the implementation, and each request runs through the returned ApiCall. Each method sends the
 * account access key and a paging cursor, and Retrofit leaves out a null query value, which the
 * fragment relies on for the first page. Every list asks for 40 entries per page and the system
 * list also sets has_up=1. Only the up list maps to UpNotification rather than BiliNotification,
 * and BaseHeaderInterceptor is applied to each request.
 */
package com.bilibili.bplus.privateletter.notification.api;

import app.player.ApiCall;
import app.player.BaseHeaderInterceptor;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://message.bilibili.com")
public interface NotificationApi {

    @RequestInterceptor(BaseHeaderInterceptor.class)
    @GET("/api/notify/query.atme.list.do?data_type=1&page_size=40")
    ApiCall<GeneralResponse<List<BiliNotification>>>
    getAtNotifications(@Query("access_key") String accessKey,
                       @Query("cursor") String cursor);

    @RequestInterceptor(BaseHeaderInterceptor.class)
    @GET("/api/notify/query.praiseme.list.do?data_type=1&page_size=40")
    ApiCall<GeneralResponse<List<BiliNotification>>>
    getRatingNotifications(@Query("access_key") String accessKey,
                           @Query("cursor") String cursor);

    @RequestInterceptor(BaseHeaderInterceptor.class)
    @GET("/api/notify/query.replyme.list.do?data_type=1&page_size=40")
    ApiCall<GeneralResponse<List<BiliNotification>>>
    getReplyNotifications(@Query("access_key") String accessKey,
                          @Query("cursor") String cursor);

    @RequestInterceptor(BaseHeaderInterceptor.class)
    @GET("/api/notify/query.sysnotify.list.do?data_type=1&page_size=40&has_up=1")
    ApiCall<GeneralResponse<List<BiliNotification>>>
    getSysNotifications(@Query("access_key") String accessKey,
                        @Query("cursor") String cursor);

    @RequestInterceptor(BaseHeaderInterceptor.class)
    @GET("/api/notify/get.up.list.do?data_type=1&page_size=40")
    ApiCall<GeneralResponse<List<UpNotification>>>
    getUpNotifications(@Query("access_key") String accessKey,
                       @Query("cursor") String cursor);
}

/*
 * Declares the notice endpoints as Retrofit-style calls under one base URL, each routed through
 * ApiRequestInterceptor and returning a GeneralResponse wrapper. The list fetches are GET requests
 * paged by an id plus a per-kind time value. Deletion is a form-encoded POST, and the unread count
 * takes no parameters.
 */
package com.bilibili.bplus.privateletter.comment.api;

import app.player.ApiCall;

import com.bilibili.bplus.im.api.ApiRequestInterceptor;
import com.bilibili.bplus.privateletter.model.AtNoticeListResponse;
import com.bilibili.bplus.privateletter.model.LikeNoticeResponse;
import com.bilibili.bplus.privateletter.model.ReplyNoticeListResponse;
import com.bilibili.bplus.privateletter.notification.api.Notification;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface NoticeApiService {

    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/x/msgfeed/reply")
    ApiCall<GeneralResponse<ReplyNoticeListResponse>> getReplyListNotice(@Query("id") long id, @Query("reply_time") long replyTime);

    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/x/msgfeed/like")
    ApiCall<GeneralResponse<LikeNoticeResponse>> getLikeListNotice(@Query("id") long id, @Query("like_time") long likeTime);

    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/x/msgfeed/at")
    ApiCall<GeneralResponse<AtNoticeListResponse>> getAtListNotice(@Query("id") long id, @Query("at_time") long atTime);

    /**
     * Both fields are form-encoded, so the FormUrlEncoded annotation must stay for the Field
     * parameters to be accepted.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/x/msgfeed/del")
    ApiCall<GeneralResponse<Void>> deleteNotice(@Field("id") long id, @Field("tp") int tp);

    /**
     * NoticeApi has no wrapper for this call.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/x/msgfeed/unread")
    ApiCall<GeneralResponse<Notification>> getNoticeUnreadCount();
}

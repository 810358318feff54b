/*
 * Declares the notification service endpoints. Both calls pass through ApiRequestInterceptor, so
 * each one carries the shared common parameters.
 */
package com.bilibili.bplus.im.api;

import app.player.ApiCall;

import com.bilibili.bplus.im.entity.LastUpMessage;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://message.example")
public interface NotifyApiService {

    @GET("/api/notify/get.uplm.list.do")
    @RequestInterceptor(ApiRequestInterceptor.class)
    ApiCall<GeneralResponse<LastUpMessage>> getLastUpMessage();

    /**
     * The id and type are sent as query parameters. The Void payload means only the response
     * status carries meaning.
     */
    @GET("/api/notify/del.notify.list.do")
    @RequestInterceptor(ApiRequestInterceptor.class)
    ApiCall<GeneralResponse<Void>> deleteNotify(@Query("id") long id, @Query("type") int type);

}

/*
 * Declares the private message endpoints as Retrofit-style calls on one base URL. Every call sends
 * an access key and goes through the AppKeyParams interceptor. Each returns an ApiCall that wraps
 * a GeneralResponse around the typed body. GET calls carry query parameters and POST calls carry
 * form-encoded fields. Some calls set a CacheControl value.
 */
package com.bilibili.bplus.privateletter.msg.api;

import android.support.annotation.Nullable;

import app.player.ApiCall;

import com.bilibili.bilibililive.api.entities.wallet.AppKeyParams;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://message.example")
public interface BiliMessageApiService {

    /**
     * Fetches the list of report reasons, with the longest cache value in this interface.
     */
    @GET("/api/report/query.type.do")
    @CacheControl(3600_000)
    @RequestInterceptor(AppKeyParams.class)
    ApiCall<GeneralResponse<List<BiliChatReportType>>> getChatReportType(
            @Query("access_key") String accessKey);

    /**
     * Sends msg to room rid; the reply holds the stored message in SendMsgResp.
     */
    @POST("/api/msg/send.msg.do")
    @CacheControl(30_000)
    @RequestInterceptor(AppKeyParams.class)
    @FormUrlEncoded
    ApiCall<GeneralResponse<SendMsgResp>> sendMessage(
            @Field("access_key") String accessKey,
            @Field("rid") String rid,
            @Field("msg") String msg);

    /**
     * The page size of 100 is fixed in the path itself; queryHistoryList uses the same path
     * without it but with a mid.
     */
    @GET("/api/msg/query.room.list.do?page_size=100")
    @CacheControl(5000)
    @RequestInterceptor(AppKeyParams.class)
    ApiCall<GeneralResponse<List<BiliChatRoom>>> queryRooms(
            @Query("access_key") String accessKey
    );

    /**
     * mid is a boxed Long; Retrofit leaves out null field values, so a caller can send only rid.
     */
    @POST("/api/msg/query.double.room.do")
    @RequestInterceptor(AppKeyParams.class)
    @FormUrlEncoded
    ApiCall<GeneralResponse<BiliChatRoom>> openRoom(
            @Field("access_key") String accessKey,
            @Field("rid") String rid,
            @Field("mid") Long mid);

    /**
     * Reports room rid and user uid under a type id taken from the report reasons list.
     */
    @POST("/api/report/send.do")
    @RequestInterceptor(AppKeyParams.class)
    @FormUrlEncoded
    ApiCall<GeneralResponse<Boolean>> reportChatRomIllegal(
            @Field("access_key") String accessKey,
            @Field("rid") String rid,
            @Field("mid") long uid,
            @Field("report_type") int type
    );

    /**
     * A null cursor is left out of the query, which lets the first page be fetched with no
     * position.
     */
    @GET("/api/msg/query.msg.list.do")
    @RequestInterceptor(AppKeyParams.class)
    ApiCall<GeneralResponse<List<BiliChatMessage>>> getMessageList(
            @Query("access_key") String accessKey,
            @Query("rid") String rid,
            @Query("data_type") int dataType,
            @Query("cursor") @Nullable String cursor);

    /**
     * Blocks user mid; the outcome is only a status code.
     */
    @RequestInterceptor(AppKeyParams.class)
    @FormUrlEncoded
    @POST("/api/msg/black.user.do")
    ApiCall<GeneralResponse<CommonResp>> blockUser(@Field("access_key") String accessKey, @Field(
            "mid") long mid);

    /**
     * Reverses blockUser for the same mid.
     */
    @RequestInterceptor(AppKeyParams.class)
    @FormUrlEncoded
    @POST("/api/msg/cancel.black.user.do")
    ApiCall<GeneralResponse<CommonResp>> unblockUser(@Field("access_key") String accessKey, @Field(
            "mid") long mid);

    /**
     * Deletes the room rid for the current user.
     */
    @RequestInterceptor(AppKeyParams.class)
    @FormUrlEncoded
    @POST("/api/msg/disable.room.do")
    ApiCall<GeneralResponse<CommonResp>> deleteRoom(@Field("access_key") String accessKey, @Field(
            "rid") String rid);

    /**
     * Same endpoint as queryRooms, filtered by mid instead of using a fixed page size.
     */
    @CacheControl(5000)
    @GET("/api/msg/query.room.list.do")
    @RequestInterceptor(AppKeyParams.class)
    ApiCall<GeneralResponse<List<BiliChatRoom>>> queryHistoryList(@Query("access_key") String
                                                                          accessKey, @Query("mid") Long mid);
}

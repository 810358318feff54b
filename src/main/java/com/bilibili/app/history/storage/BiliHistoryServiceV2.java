/*
 * Declares the cloud history endpoints for Retrofit: cursor paging, live room status, deleting
 * chosen records and clearing by business. Each returns an ApiCall that wraps a GeneralResponse,
 * and HistoryCloudStorage runs it synchronously with execute().
 */
package com.bilibili.app.history.storage;

import app.player.ApiCall;

import com.bilibili.app.history.model.HistoryData;
import com.bilibili.app.history.model.LiveStatus;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://app.bilibili.com")
public interface BiliHistoryServiceV2 {
    /**
     * The query keys max, max_tp and ps are the same keys the response cursor uses, so the
     * returned cursor values can feed the next request.
     */
    @GET("/x/v2/history/cursor")
    ApiCall<GeneralResponse<HistoryData>> getHistoryListWithCursor(@Query("access_key") String accessKey,
                                                                   @Query("max") int lastViewAt, @Query("max_tp") int lastType, @Query("ps") int pageSize, @Query("business") String business);

    /**
     * 获取历史记录关联的直播间的状态
     */
    @GET("/x/v2/history/live")
    ApiCall<GeneralResponse<List<LiveStatus>>> getLiveStatus(@Query("access_key") String accessKey,
                                                             @Query("room_ids") String reversedMids);

    /**
     * 手动删除一个或多个历史表记录
     */
    @FormUrlEncoded
    @POST("/x/v2/history/del")
    ApiCall<GeneralResponse<Void>> deleteHisWithBusiness(@Field("access_key") String accessKey,
                                                         @Field("boids") String param);

    /**
     * 清空当前登录的用户的云端同步的历史记录
     */
    @FormUrlEncoded
    @POST("/x/v2/history/clear")
    ApiCall<GeneralResponse<Void>> clearHisWithBusiness(@Field("access_key") String accessKey,
                                                        @Field("business") String business);
}

/*
 * Declares the order, payment page, paid song and privilege endpoints relative to the base URL.
 * Each returns an ApiCall of GeneralResponse. Every path carries the music-service prefix that
 * ServiceFactory's resolver watches for nonzero codes.
 */
package com.bilibili.music.app.domain.business.remote;

import app.player.ApiCall;

import com.bilibili.music.app.domain.business.MVPPrivilege;
import com.bilibili.music.app.domain.business.MusicOrderResult;
import com.bilibili.music.app.domain.business.OrderListPage;
import com.bilibili.music.app.domain.business.PaymentPage;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.bilibili.com/")
public interface BusinessApiService {

    /**
     * Takes no account parameters, like getMVPPrivilege.
     */
    @GET("audio/music-service-c/order/goods-page")
    ApiCall<GeneralResponse<PaymentPage>> getPaymentPage();

    /**
     * The only endpoint with RequestHeaderInterceptor. The JSON body comes from
     * BusinessRemoteApi.buildOrderBody, while the access key and mid travel as query parameters.
     */
    @RequestInterceptor(RequestHeaderInterceptor.class)
    @POST("audio/music-service-c/order/create-new")
    ApiCall<GeneralResponse<MusicOrderResult>> createMusicOrder(@Body RequestBody body, @Query("access_key") String accessKey, @Query("mid") long mid);

    @GET("audio/music-service-c/order/list")
    ApiCall<GeneralResponse<OrderListPage>> getOrderList(@Query("access_key") String accessKey,
                                                         @Query("mid") long mid,
                                                         @Query("pageNum") int pageNum,
                                                         @Query("pageSize") int pageSize);

    /**
     * Paging parameters are named pn and ps here but pageNum and pageSize in getOrderList, so the
     * query names cannot be swapped between the two.
     */
    @GET("audio/music-service-c/privilege/song")
    ApiCall<GeneralResponse<List<SongDetail>>> getPaidSongList(@Query("access_key") String accessKey,
                                                               @Query("mid") long mid,
                                                               @Query("pn") int pageNum,
                                                               @Query("ps") int pageSize);

    @GET("audio/music-service-c/privilege/infos")
    ApiCall<GeneralResponse<List<MVPPrivilege>>> getMVPPrivilege();

    /**
     * Sends mid without an access key; the data is a bare string passed on through
     * BusinessRemoteApi's Observable.
     */
    @GET("audio/music-service-c/order/check")
    ApiCall<GeneralResponse<String>> checkOrderState(@Query("orderId") long orderId,
                                                     @Query("mid") long mid);
}

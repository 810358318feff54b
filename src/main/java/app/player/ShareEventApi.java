/*
 * Declares the two share reports, click and completion, as form-encoded POSTs. The access key goes
 * in the query string, while aid, trace id, source and channel go as form fields. Callers build
 * each call through ServiceFactory and enqueue it.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Both methods take the same parameters in the same order; the one called tradeId is sent as
 * share_trace_id, and both responses carry no data.
 */
@BaseUrl("https://app.video-portal.example")
public interface ShareEventApi {

    /**
     * 上报点击分享事件
     */
    @POST("/x/v2/view/share/click")
    @FormUrlEncoded
    ApiCall<GeneralResponse<Void>> postShareClickEvent(@Query("access_key") String accesskey,
                                                       @Field("aid") long aid,
                                                       @Field("share_trace_id") String tradeId,
                                                       @Field("from") String from,
                                                       @Field("share_channel") String channel);

    /**
     * 上报完成分享
     */
    @POST("x/v2/view/share/complete")
    @FormUrlEncoded
    ApiCall<GeneralResponse<Void>> postShareCompleteEvent(@Query("access_key") String accesskey,
                                                          @Field("aid") long aid,
                                                          @Field("share_trace_id") String tradeId,
                                                          @Field("from") String from,
                                                          @Field("share_channel") String channel);

}

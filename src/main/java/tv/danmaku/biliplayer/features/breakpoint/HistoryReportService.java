/*
 * Retrofit description of a form-encoded POST that reports playback progress to the history
 * endpoint. It sends the caller's access key, the item identifiers, the progress, type fields and
 * realtime as form fields. Nothing is sent here: the returned ApiCall must be enqueued or
 * executed, as HistoryReporter does.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://api.videosite.example")
public interface HistoryReportService{
    @FormUrlEncoded
    @POST("/x/v2/history/report")
    ApiCall<GeneralResponse<Void>> reportProgress(@Field("access_key") String accessKey,
                                                  @Field("cid") long cid,
                                                  @Field("aid") long aid,
                                                  @Field("sid") long sid,
                                                  @Field("epid") long epid,
                                                  @Field("progress") long progress,
                                                  @Field("type") int type,
                                                  @Field("sub_type") int subType,
                                                  @Field("realtime") long realtime);
}

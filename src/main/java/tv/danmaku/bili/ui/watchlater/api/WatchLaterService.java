package tv.danmaku.bili.ui.watchlater.api;

import com.bilibili.okretro.GeneralResponse;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The watch-later API: the list, adding a video, removing one. */
@BaseUrl("https://api.video-site.example")
public interface WatchLaterService {

    @GET("/x/v2/history/toview")
    ApiCall<GeneralResponse<WatchLaterList>> list(@Query("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/v2/history/toview/add")
    ApiCall<GeneralResponse<Void>> add(@Field("access_key") String accessKey, @Field("aid") String aid, @Field("from") String from);

    @FormUrlEncoded
    @POST("/x/v2/history/toview/del")
    ApiCall<GeneralResponse<Void>> delete(@Field("access_key") String accessKey, @Field("aid") long aid);
}

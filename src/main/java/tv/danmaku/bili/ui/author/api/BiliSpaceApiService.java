package tv.danmaku.bili.ui.author.api;

import com.bilibili.okretro.GeneralResponse;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The space's API: an uploader's space for a member id. */
@BaseUrl("https://app.video-site.example")
public interface BiliSpaceApiService {

    @GET("/x/v2/space")
    ApiCall<GeneralResponse<BiliSpace>> getSpace(@Query("vmid") long mid, @Query("access_key") String accessKey);
}

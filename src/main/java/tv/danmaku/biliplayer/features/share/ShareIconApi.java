/*
 * Declares a GET endpoint that fetches share icon data, passing the caller's access key as the
 * "access_key" query parameter.
 */
package tv.danmaku.biliplayer.features.share;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.videoservice.example")
public interface ShareIconApi {
    @GET("/x/v2/view/share/icon")
    ApiCall<GeneralResponse<ShareIconResult>> getShareIcon(@Query("access_key") String accessKey);
}

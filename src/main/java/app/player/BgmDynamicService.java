/*
 * Declares the GET request for a background-music track's dynamic data, sending an access key plus
 * every entry of the given map as query pairs.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.bgm.BgmDynamic;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@BaseUrl("https://www.videosite.example")
public interface BgmDynamicService {
    @GET("/audio/music-service-c/url")
    ApiCall<GeneralResponse<BgmDynamic>> getBgmDynamic(@Query("access_key") String accessKey, @QueryMap Map<String, String> map);
}

/*
 * Declares one HTTP GET endpoint that asks for an episode's source list, returned inside a
 * BaseDataApiResoponse envelope.
 */
package tv.danmaku.biliplayer.features.pgc.bangumi;

import app.player.ApiCall;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface BangumiApiService2 {
    @GET("/api/get_source")
    ApiCall<BaseDataApiResoponse<List<BiliBangumiSource>>> getSourceList(@Query("episode_id") String episode_id);

}

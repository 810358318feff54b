/*
 * Retrofit GET call for default search words that sends the access key and an integer from value
 * as query parameters and returns a wrapped SearchDefaultWord.
 */
package tv.danmaku.bili.ui.main2.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://app.bilibili.com")
public interface SearchDefaultWordApi {
    @GET("/x/v2/search/defaultwords")
    ApiCall<GeneralResponse<SearchDefaultWord>> getDefaultKeywords(
            @Query("access_key") String accessKey,
            @Query("from") int from
    );
}

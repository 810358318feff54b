/*
 * Retrofit GET call to the account mine endpoint that sends the access key as a query parameter
 * and returns AccountMine.
 */
package tv.danmaku.bili.ui.main2.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://app.bilibili.com")
public interface AccountMineApi {
    @GET("/x/v2/account/mine")
    ApiCall<GeneralResponse<AccountMine>> getMine(@Query("access_key") String accessKey);
}

/*
 * Declares the telecom free-data endpoints under one base URL: a POST that sends the SMS code, a
 * GET that checks the code and returns the order state, and a GET that returns the order state for
 * a stored user.
 */
package tv.danmaku.bili.ui.freedata.telecom;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("http://api.example")
public interface TelecomApiService
{
    @FormUrlEncoded
    @POST("/x/wall/telecom/card/sms")
    ApiCall<JSONObject> requestCardSms(@Field("usermob") String userMob);

    @GET("/x/wall/telecom/card/verification")
    ApiCall<JSONObject> checkUserIdState(@Query("usermob") String userMob, @Query("captcha") String verifyCode);

    /**
     * Shares its name with the verification call; the number of arguments decides which endpoint
     * is hit.
     */
    @GET("/x/wall/telecom/card/state")
    ApiCall<JSONObject> checkUserIdState(@Query("usermob") String userMob);
}

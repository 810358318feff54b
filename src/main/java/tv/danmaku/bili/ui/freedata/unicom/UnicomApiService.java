/*
 * Declares the unicom endpoints. The SMS-code, SMS-verify and order calls go to the carrier hosts
 * through UnicomRequestInterceptor. The user-status and state calls use full app-API URLs that
 * override the base URL and carry no interceptor.
 */
package tv.danmaku.bili.ui.freedata.unicom;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.anno.RequestInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("http://sms.wo186.tv:8092")
public interface UnicomApiService
{
    @RequestInterceptor(UnicomRequestInterceptor.class)
    @GET("/videoif/sendSmsCode.do")
    ApiCall<JSONObject> getVerifyCode(@Query("userid") String userId);

    @RequestInterceptor(UnicomRequestInterceptor.class)
    @GET("/videoif/smsNumber.do")
    ApiCall<JSONObject> getAccessIdBySms(@Query("userid") String userid, @Query("vcode") String verifyCode);

    /**
     * userid is marked as already encoded, so it is placed in the query as given.
     */
    @RequestInterceptor(UnicomRequestInterceptor.class)
    @GET("http://order.wo186.tv:8092/videoif/order.do")
    ApiCall<JSONObject> orderPkg(@Query("spid") String spid, @Query("ordertype") String orderType,
                                 @Query(encoded = true, value = "userid") String userId, @Query("token") String token);

    /**
     * usermob receives the decrypted user id from the activation screen.
     */
    @GET("http://api.example/x/wall/unicom/userflow")
    ApiCall<JSONObject> getUserStatus(@Query("usermob") String userId);

    /**
     * Used by UnicomSyncHelper with the stored userid during the startup check.
     */
    @GET("http://api.example/x/wall/unicom/state")
    ApiCall<JSONObject> checkUserIdState(@Query("usermob") String userId);
}

package com.bilibili.lib.passport;

import app.player.ApiCall;

import com.bilibili.lib.account.model.AuthorizeResult;
import com.bilibili.lib.account.model.LoginInfo;
import com.bilibili.lib.account.model.LoginResult;
import com.bilibili.okretro.GeneralResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The passport server's calls: password key, sign-in and sign-out, tokens, SMS captchas and
 * registration.
 */
@BaseUrl("https://passport.bilibili.com")
public interface BiliAuthService {

    @GET("/api/oauth2/getKey")
    ApiCall<GeneralResponse<AuthKey>> getKey();

    @FormUrlEncoded
    @POST("/api/v2/oauth2/login")
    ApiCall<GeneralResponse<LoginResult>> signInWithVerify(@Field("username") String username, @Field("password") String password,
                                                           @Field("validate") String validate);

    @FormUrlEncoded
    @POST("/api/v3/oauth2/login")
    ApiCall<GeneralResponse<LoginResult>> loginV3(@Field("username") String username, @Field("password") String password,
                                                  @FieldMap Map<String, String> params);

    @GET("/api/v2/oauth2/access_token")
    ApiCall<GeneralResponse<LoginResult>> acquireAccessToken(@Query("code") String code, @Query("grant_type") String grantType,
                                                             @Query("buvid") String buvid, @Query("local_id") String localId);

    @FormUrlEncoded
    @POST("/api/v2/oauth2/refresh_token")
    ApiCall<GeneralResponse<LoginResult>> refreshToken(@Field("access_token") String accessToken, @Field("refresh_token") String refreshToken,
                                                       @FieldMap CookieParamsMap cookies);

    @GET("/api/v3/oauth2/info")
    ApiCall<GeneralResponse<OAuthInfo>> oauthInfo(@Query("access_token") String accessToken, @QueryMap CookieParamsMap cookies,
                                                  @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/api/v2/oauth2/revoke")
    ApiCall<GeneralResponse<Void>> signOut(@Field("access_token") String accessToken, @FieldMap CookieParamsMap cookies);

    @FormUrlEncoded
    @POST("/api/v2/oauth2/revoke")
    ApiCall<GeneralResponse<Void>> signOut(@Field("access_token") String accessToken, @FieldMap CookieParamsMap cookies,
                                           @Field("token_info") String tokenInfo);

    @FormUrlEncoded
    @POST("/api/v2/oauth2/authorize")
    ApiCall<GeneralResponse<AuthorizeCode>> authorizeByApp(@Field("appkey") String appKey, @Field("sign") String sign, @Field("ts") String ts,
                                                           @Field("mid") String mid, @Field("pid") String pid);

    @FormUrlEncoded
    @POST("/api/sms/send")
    ApiCall<GeneralResponse<Void>> sendSMSCaptcha(@Field("type") String type, @Field("tel") String phone, @Field("voice") int voice,
                                                  @Field("captcha") String captcha);

    @FormUrlEncoded
    @POST("/api/sms/check")
    ApiCall<GeneralResponse<Void>> verifyCaptcha(@Field("type") String type, @Field("code") String code, @Field("voice") int voice,
                                                 @Field("tel") String phone);

    @FormUrlEncoded
    @POST("/api/register/tel")
    ApiCall<GeneralResponse<AuthorizeResult>> registerByTel(@Field("tel") String phone, @Field("captcha_id") String captchaId,
                                                            @Field("captcha") String captcha, @Field("session_id") String sessionId,
                                                            @Field("referrer") String referrer, @Field("login") boolean login);

    @FormUrlEncoded
    @POST("/api/password/reset")
    ApiCall<GeneralResponse<AuthorizeResult>> resetPassword(@Field("tel") String phone, @Field("captcha_id") String captchaId,
                                                            @Field("captcha") String captcha, @Field("login") boolean login);

    /** The session's cookies by name, sent with the calls that act on a signed-in session. */
    class CookieParamsMap extends HashMap<String, String> {
        public CookieParamsMap() {
        }

        public CookieParamsMap(List<LoginInfo.Cookie> cookies) {
            for (LoginInfo.Cookie cookie : cookies) {
                put(cookie.name, cookie.value);
            }
        }
    }
}

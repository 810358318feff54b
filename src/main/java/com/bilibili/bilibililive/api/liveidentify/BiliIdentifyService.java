/*
 * Retrofit-style declaration of the real-name identity verification endpoints. They read the
 * current status, bound phone info, card types and countries, request a verification code, and
 * submit an application. Each method returns an ApiCall wrapping a GeneralResponse of its payload,
 * and every method carries the same ImSignInterceptor request interceptor. The code-request call
 * is a POST with no parameters. The application POST is form-encoded, sending each argument under
 * its own snake_case field name, including three separate image tokens. Nothing runs here;
 * ServiceFactory turns the interface into a callable implementation.
 */
package com.bilibili.bilibililive.api.liveidentify;

import app.player.ApiCall;
import app.player.ImSignInterceptor;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bilibililive.api.entity.CardType;
import com.bilibili.bilibililive.api.entity.Country;
import com.bilibili.bilibililive.api.entity.IdentifyStatus;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Every relative path below resolves against this base URL, which is why each path starts with a
 * slash and carries no host.
 */
@BaseUrl("https://api.bilibili.com")
public interface BiliIdentifyService {

    /**
     * 获取当前认证状态
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/x/member/realname/apply/status")
    ApiCall<GeneralResponse<IdentifyStatus>> getIdentifyStatus();

    /**
     * 获取绑定的手机号信息
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/x/member/realname/tel/info")
    ApiCall<GeneralResponse<JSONObject>> getTelephoneInfo();

    /**
     * 获取证件类型
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/x/member/realname/card/types")
    ApiCall<GeneralResponse<List<CardType>>> getIdenList();

    /**
     * 获取国家信息
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/x/member/realname/countrylist")
    ApiCall<GeneralResponse<List<Country>>> getCountryList();

    /**
     * 获取验证码
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @POST("/x/member/realname/tel/capture")
    ApiCall<GeneralResponse<Void>> captureGet();

    /**
     * 提交实名认证
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/x/member/realname/apply")
    ApiCall<GeneralResponse<Void>> applyIden(@Field("real_name") String name,
                                             @Field("card_type") int cardType,
                                             @Field("card_num") String cardNum,
                                             @Field("country") int country,
                                             @Field("capture") String capture,
                                             @Field("img1_token") String img1,
                                             @Field("img2_token") String img2,
                                             @Field("img3_token") String img3);
}

package com.bilibili.app.vip.module;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The vip API: the buy panel, its coupons and banners, order status, the frozen state and the
 * redeem code exchange.
 */
@BaseUrl("https://api.vip.example")
public interface VipApiServiceNew {

    @GET("/x/vip/panel/info")
    ApiCall<GeneralResponse<VipPanelInfo>> getVipMemberPanelInfo(@Query("access_key") String accessKey,
            @Query("app_id") String appId, @Query("sort") int sort);

    @GET("/x/vip/panel/banner")
    ApiCall<GeneralResponse<List<VipBannerInfo>>> getBanner(@Query("access_key") String accessKey);

    @GET("/x/vip/coupon/list")
    ApiCall<GeneralResponse<VipCouponGeneralInfo>> getCouponListWithProductId(@Query("access_key") String accessKey,
            @Query("product_id") int productId);

    @GET("/x/vip/coupon/usable")
    ApiCall<GeneralResponse<VipCouponWithTip>> getUsableCouponInfoInVipPanel(@Query("access_key") String accessKey,
            @Query("product_id") int productId);

    @FormUrlEncoded
    @POST("/x/vip/coupon/unlock")
    ApiCall<GeneralResponse<String>> unlockCoupon(@Field("coupon_token") String couponToken,
            @Field("access_key") String accessKey);

    @GET("/x/vip/order/status")
    ApiCall<GeneralResponse<VipPayResultInfo>> checkOrderStatus(@Query("order_no") String orderNo,
            @Query("app_id") String appId, @Query("access_key") String accessKey);

    @GET("/x/tv/vip/order/status")
    ApiCall<GeneralResponse<VipPayResultInfo>> checkTvOrderStatus(@Query("order_no") String orderNo,
            @Query("app_id") String appId, @Query("access_key") String accessKey);

    @GET("/x/vip/frozen/time")
    ApiCall<GeneralResponse<Integer>> getFrozenTime(@Query("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/vip/unfrozen")
    ApiCall<GeneralResponse<Void>> unFrozen(@Field("access_key") String accessKey);

    @GET("/x/vip/redeem/verify_code")
    ApiCall<GeneralResponse<VipExchangeVerifyCode>> getRedeemVerifyCode(@Query("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/vip/redeem/code")
    ApiCall<GeneralResponse<VipCouponItemInfo>> activeRedeemCode(@Field("access_key") String accessKey,
            @Field("token") String token, @Field("verify_code") String verifyCode, @Field("code") String code);
}

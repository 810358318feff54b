/*
 * Thin static entry points for VIP network calls, each creating a service through
 * ServiceFactory.createService and passing its arguments straight to one service method. Most
 * methods enqueue the call with the caller's callback, so the result arrives asynchronously.
 * fetchFrozenTime and unfreeze instead return the ApiCall unstarted, and the caller decides when
 * and how to run it. Order placement takes a parameter object and sends its toMap output as form
 * fields.
 */
package com.bilibili.app.vip.module;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.relation.api.RelationService;

import java.util.List;

public class VipApiRequests {

    public static void fetchPanelInfo(String accessKey,
            String panelId, ApiCallback<VipPanelInfo> callback) {
        // The trailing 0 is a fixed argument passed on every panel request; panelId stays a string
        // here.
        ServiceFactory.createService(VipApiServiceNew.class).getVipMemberPanelInfo(accessKey,
               panelId, 0).enqueue(callback);
    }

    /**
     * The map from VipOrderParams.toMap becomes the form body of the create-order POST.
     */
    public static void placeOrder(VipOrderParams orderParams, ApiCallback<JSONObject> callback) {
        ServiceFactory.createService(VipOrderService.class).createOrder(orderParams.toMap()).enqueue(callback);
    }

    public static void placeTvOrder(TvOrderParams orderParams,
            ApiCallback<JSONObject> callback) {
        // Same flow as placeOrder, but TvOrderParams supplies the fields and the TV order endpoint
        // receives them.
        ServiceFactory.createService(VipOrderService.class).createTvOrder(orderParams.toMap()).enqueue(callback);
    }

    public static void fetchCouponList(String accessKey, int coupon,
            ApiCallback<VipCouponGeneralInfo> callback) {
        ServiceFactory.createService(VipApiServiceNew.class).getCouponListWithProductId(accessKey,
                coupon).enqueue(callback);
    }

    public static void unlockCoupon2(String code, String accessKey,
            ApiCallback<String> callback) {
        ServiceFactory.createService(VipApiServiceNew.class).unlockCoupon(code, accessKey).enqueue(callback);
    }

    public static void fetchUsableCoupons(String code, int type, ApiCallback<VipCouponWithTip> callback) {
        ServiceFactory.createService(VipApiServiceNew.class).getUsableCouponInfoInVipPanel(code, type).enqueue(callback);
    }

    /**
     * Nothing is sent here; the request goes out only when the caller executes or enqueues the
     * returned call.
     */
    public static ApiCall<GeneralResponse<Integer>> fetchFrozenTime(String accessKey) {
        return ServiceFactory.createService(VipApiServiceNew.class).getFrozenTime(accessKey);
    }

    /**
     * Like fetchFrozenTime, the returned call is not started.
     */
    public static ApiCall<GeneralResponse<Void>> unfreeze(String accessKey) {
        return ServiceFactory.createService(VipApiServiceNew.class).unFrozen(accessKey);
    }

    public  static void changeRelation2(String accesskey, long fid, int act,
            ApiCallback<Void> callback) {
        // Uses RelationService rather than the VIP services, with a fixed 1 as the third argument;
        // only fid and act vary between calls.
        ServiceFactory.createService(RelationService.class)
                .changeRelation(accesskey, fid, 1, act).enqueue(callback);
    }

    public static void fetchRedeemVerifyCode(String accessKey, ApiCallback<VipExchangeVerifyCode> callback) {
        ServiceFactory.createService(VipApiServiceNew.class).getRedeemVerifyCode(accessKey).enqueue(callback);
    }
    public static void activateRedeemCode(String accessKey, String code, String geetest_validate, String geetest_seccode,
                                          OkRetroGeneralCallback<GeneralResponse<VipCouponItemInfo>> callback) {
        // The geetest values are forwarded unchanged, and the callback's type is the whole
        // GeneralResponse wrapper rather than just the coupon item.
        ServiceFactory.createService(VipApiServiceNew.class).activeRedeemCode(accessKey, code, geetest_validate, geetest_seccode).enqueue(callback);
    }
    public static void fetchBanners(String accessKey, ApiCallback<List<VipBannerInfo>> callback) {
        ServiceFactory.createService(VipApiServiceNew.class).getBanner(accessKey).enqueue(callback);
    }
}

package com.bilibili.app.comm.emoticon.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The emoticon API of a business (scene: "reply", "dynamic"): the badge of its emoticon button,
 * shown until the panel is opened; the user's packages of the scene and one package's emotes; the
 * order of a paid package, its state and its price. A null callback sends the request and hears
 * nothing. The flag that every caller passes false is not sent.
 */
public final class EmoticonPayApi {

    private static Service service;

    public static void fetchBadge(Context context, String business, boolean flag, ApiCallback<EmoticonBadgeStatus> callback) {
        service().getBadge(BiliAccount.getInstance(context).getAccessKey(), business).enqueue(callback);
    }

    public static void clearBadge(Context context, String business, boolean flag, @Nullable ApiCallback<Void> callback) {
        ApiCall<GeneralResponse<Void>> call = service().clearBadge(BiliAccount.getInstance(context).getAccessKey(), business);
        if (callback == null) {
            call.enqueue();
        } else {
            call.enqueue(callback);
        }
    }

    /** The packages in the user's panel of a business. */
    public static void getPackages(Context context, String business, ApiCallback<EmoticonPackagesDetailData> callback) {
        service().getPackages(BiliAccount.getInstance(context).getAccessKey(), business).enqueue(callback);
    }

    /** Every package that a scene offers, with its emotes. */
    public static void getScenePackages(Context context, String business, ApiCallback<EmoticonPackagesDetailData> callback) {
        service().getScenePackages(BiliAccount.getInstance(context).getAccessKey(), business).enqueue(callback);
    }

    /** One package with its emotes. */
    public static void getPackageDetail(Context context, String business, String id, ApiCallback<EmoticonPackagesDetailData> callback) {
        service().getPackageDetail(BiliAccount.getInstance(context).getAccessKey(), business, id).enqueue(callback);
    }

    /** The settings page of a business: the user's packages, every package, the suit mall. */
    public static void getSettings(Context context, String business, ApiCallback<EmoticonSettingsData> callback) {
        service().getSettings(BiliAccount.getInstance(context).getAccessKey(), business).enqueue(callback);
    }

    public static void addPackage(Context context, String business, String id, ApiCallback<Void> callback) {
        service().addPackage(BiliAccount.getInstance(context).getAccessKey(), business, id).enqueue(callback);
    }

    public static void removePackage(Context context, String business, String id, ApiCallback<Void> callback) {
        service().removePackage(BiliAccount.getInstance(context).getAccessKey(), business, id).enqueue(callback);
    }

    /** The user's packages in their new panel order, ids joined by commas. */
    public static void sortPackages(Context context, String business, String ids, ApiCallback<Void> callback) {
        service().sortPackages(BiliAccount.getInstance(context).getAccessKey(), business, ids).enqueue(callback);
    }

    public static void getPayInfo(Context context, String itemId, ApiCallback<EmoticonPayInfo> callback) {
        service().getPayInfo(BiliAccount.getInstance(context).getAccessKey(), itemId).enqueue(callback);
    }

    public static void createOrder(Context context, String itemId, ApiCallback<EmoticonPurchase> callback) {
        service().createOrder(BiliAccount.getInstance(context).getAccessKey(), itemId).enqueue(callback);
    }

    public static void getOrderStatus(Context context, String orderId, ApiCallback<EmoticonOrderStatus> callback) {
        service().getOrderStatus(BiliAccount.getInstance(context).getAccessKey(), orderId).enqueue(callback);
    }

    private static synchronized Service service() {
        if (service == null) {
            service = ServiceFactory.createService(Service.class);
        }
        return service;
    }

    @BaseUrl("https://api.bilibili.com")
    interface Service {
        @GET("/x/emote/badge")
        ApiCall<GeneralResponse<EmoticonBadgeStatus>> getBadge(@Query("access_key") String accessKey,
                @Query("business") String business);

        @FormUrlEncoded
        @POST("/x/emote/badge/clear")
        ApiCall<GeneralResponse<Void>> clearBadge(@Field("access_key") String accessKey,
                @Field("business") String business);

        @GET("/x/emote/user/panel")
        ApiCall<GeneralResponse<EmoticonPackagesDetailData>> getPackages(@Query("access_key") String accessKey,
                @Query("business") String business);

        @GET("/x/emote/scene/panel")
        ApiCall<GeneralResponse<EmoticonPackagesDetailData>> getScenePackages(@Query("access_key") String accessKey,
                @Query("business") String business);

        @GET("/x/emote/package")
        ApiCall<GeneralResponse<EmoticonPackagesDetailData>> getPackageDetail(@Query("access_key") String accessKey,
                @Query("business") String business, @Query("ids") String id);

        @GET("/x/emote/setting/panel")
        ApiCall<GeneralResponse<EmoticonSettingsData>> getSettings(@Query("access_key") String accessKey,
                @Query("business") String business);

        @FormUrlEncoded
        @POST("/x/emote/package/add")
        ApiCall<GeneralResponse<Void>> addPackage(@Field("access_key") String accessKey,
                @Field("business") String business, @Field("package_id") String id);

        @FormUrlEncoded
        @POST("/x/emote/package/remove")
        ApiCall<GeneralResponse<Void>> removePackage(@Field("access_key") String accessKey,
                @Field("business") String business, @Field("package_id") String id);

        @FormUrlEncoded
        @POST("/x/emote/package/sort")
        ApiCall<GeneralResponse<Void>> sortPackages(@Field("access_key") String accessKey,
                @Field("business") String business, @Field("ids") String ids);

        @GET("/x/emote/pay/info")
        ApiCall<GeneralResponse<EmoticonPayInfo>> getPayInfo(@Query("access_key") String accessKey,
                @Query("item_id") String itemId);

        @FormUrlEncoded
        @POST("/x/emote/order/create")
        ApiCall<GeneralResponse<EmoticonPurchase>> createOrder(@Field("access_key") String accessKey,
                @Field("item_id") String itemId);

        @GET("/x/emote/order/state")
        ApiCall<GeneralResponse<EmoticonOrderStatus>> getOrderStatus(@Query("access_key") String accessKey,
                @Query("order_id") String orderId);
    }
}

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
 * shown until the panel is opened. A null callback sends the request and hears nothing. The flag
 * that every caller passes false is not sent.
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
    }
}

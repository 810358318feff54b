package com.bilibili.bangumi.data.page.review;

import android.content.Context;

import app.player.ApiCall;
import app.player.ServiceLocator;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The review pages' calls on the review API, made for the signed-in account.
 */
public final class ReviewApi {

    @BaseUrl("https://api.bilibili.com")
    interface Service {
        @GET("/pgc/review/app/media")
        ApiCall<GeneralResponse<ReviewMediaBase>> getMediaDetail(@Query("media_id") int mediaId, @Query("access_key") String accessKey);
    }

    private ReviewApi() {
    }

    public static String getAccessKey(Context context) {
        return BiliAccount.getInstance(context).getAccessKey();
    }

    public static void getReviewMediaDetail(int mediaId, ApiCallback<ReviewMediaBase> callback) {
        ServiceLocator.getService(Service.class)
                .getMediaDetail(mediaId, getAccessKey(BiliContext.getApplication()))
                .enqueue(callback);
    }
}

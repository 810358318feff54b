package com.bilibili.bangumi.data.page.review;

import android.content.Context;

import app.player.ApiCall;
import app.player.ServiceLocator;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

/**
 * The review pages' calls on the review API, made for the signed-in account: a work's data, its
 * long reviews page by page, and a like or dislike of a review.
 */
public final class ReviewApi {

    @BaseUrl("https://api.bilibili.com")
    interface Service {
        @GET("/pgc/review/app/media")
        ApiCall<GeneralResponse<ReviewMediaBase>> getMediaDetail(@Query("media_id") int mediaId, @Query("access_key") String accessKey);

        @GET("/pgc/review/long/list")
        ApiCall<GeneralResponse<ReviewPage>> getLongReviews(@Query("media_id") String mediaId, @Query("cursor") String cursor,
                                                            @Query("ps") int pageSize, @Query("folded") boolean folded,
                                                            @Query("access_key") String accessKey);

        @GET("/pgc/review/short/list")
        ApiCall<GeneralResponse<ReviewPage>> getShortReviews(@Query("media_id") String mediaId, @Query("cursor") String cursor,
                                                             @Query("ps") int pageSize, @Query("access_key") String accessKey);

        @GET("/pgc/review/app/media/detail")
        ApiCall<GeneralResponse<ReviewMediaDetail>> getMediaDetail2(@Query("media_id") int mediaId, @Query("access_key") String accessKey);

        @GET("/pgc/review/app/index")
        ApiCall<GeneralResponse<ReviewIndex>> getReviewIndex(@Query("access_key") String accessKey);

        @GET("/pgc/review/app/topic")
        ApiCall<GeneralResponse<List<ReviewIndex.ReviewEditorTopic>>> getEditorTopics(@Query("cursor") String cursor);

        @GET("/pgc/review/app/recommend")
        ApiCall<GeneralResponse<List<RecommendReview>>> getRecommendReviews(@Query("cursor") String cursor, @Query("access_key") String accessKey);

        @GET("/pgc/review/rank/regions")
        ApiCall<GeneralResponse<List<ReviewRankingRegion>>> getRankingRegions();

        @GET("/pgc/review/rank/list")
        ApiCall<GeneralResponse<List<ReviewMediaBase>>> getRankingMedias(@Query("region") int regionId);

        @FormUrlEncoded
        @POST("/pgc/review/action/like")
        ApiCall<JSONObject> like(@Field("media_id") int mediaId, @Field("review_id") long reviewId,
                                 @Field("review_type") int reviewType, @Field("access_key") String accessKey);

        @FormUrlEncoded
        @POST("/pgc/review/action/dislike")
        ApiCall<JSONObject> dislike(@Field("media_id") int mediaId, @Field("review_id") long reviewId,
                                    @Field("review_type") int reviewType, @Field("access_key") String accessKey);
    }

    private ReviewApi() {
    }

    public static String getAccessKey(Context context) {
        return BiliAccount.getInstance(context).getAccessKey();
    }

    /**
     * A page of the work's long reviews (the folded ones when folded is set), from the page key
     * that the previous page gave ("" for the first).
     */
    public static void fetchReviews(String mediaId, String pagingKey, int pageSize, boolean folded, ApiCallback<ReviewPage> callback) {
        ServiceLocator.getService(Service.class)
                .getLongReviews(mediaId, pagingKey, pageSize, folded, getAccessKey(BiliContext.getApplication()))
                .enqueue(callback);
    }

    /** A page of the work's short reviews, from the page key that the previous page gave ("" for the first). */
    public static void getShortReviews(String mediaId, String pagingKey, int pageSize, ApiCallback<ReviewPage> callback) {
        ServiceLocator.getService(Service.class)
                .getShortReviews(mediaId, pagingKey, pageSize, getAccessKey(BiliContext.getApplication()))
                .enqueue(callback);
    }

    /** Likes or un-likes a review; the reply's result.status is 1 when it is liked now. */
    public static void likeReview(int mediaId, long reviewId, int reviewType, OkRetroGeneralCallback<JSONObject> callback) {
        ServiceLocator.getService(Service.class)
                .like(mediaId, reviewId, reviewType, getAccessKey(BiliContext.getApplication()))
                .enqueue(callback);
    }

    /** Dislikes or un-dislikes a review; the reply's result.status is 1 when it is disliked now. */
    public static void dislikeReview(int mediaId, long reviewId, int reviewType, OkRetroGeneralCallback<JSONObject> callback) {
        ServiceLocator.getService(Service.class)
                .dislike(mediaId, reviewId, reviewType, getAccessKey(BiliContext.getApplication()))
                .enqueue(callback);
    }

    public static void getReviewMediaDetail(int mediaId, ApiCallback<ReviewMediaBase> callback) {
        ServiceLocator.getService(Service.class)
                .getMediaDetail(mediaId, getAccessKey(BiliContext.getApplication()))
                .enqueue(callback);
    }

    /** The ranking's regions, in their tab order. */
    public static void getRankingRegions(ApiCallback<List<ReviewRankingRegion>> callback) {
        ServiceLocator.getService(Service.class).getRankingRegions().enqueue(callback);
    }

    /** The call for a region's ranked works, best first; the caller enqueues and may cancel it. */
    public static ApiCall<GeneralResponse<List<ReviewMediaBase>>> getRankingMedias(int regionId) {
        return ServiceLocator.getService(Service.class).getRankingMedias(regionId);
    }

    /** The review home's sections, for the signed-in account (its unreviewed works). */
    public static void getReviewIndex(ApiCallback<ReviewIndex> callback) {
        ServiceLocator.getService(Service.class)
                .getReviewIndex(getAccessKey(BiliContext.getApplication()))
                .enqueue(callback);
    }

    /** A page of the recommended reviews, after the cursor of the last one received ("" for the first). */
    public static void getRecommendReviews(String cursor, ApiCallback<List<RecommendReview>> callback) {
        ServiceLocator.getService(Service.class)
                .getRecommendReviews(cursor, getAccessKey(BiliContext.getApplication()))
                .enqueue(callback);
    }

    /** A page of the editors' review topics, after the cursor of the last one received ("" for the first). */
    public static void getEditorTopics(String cursor, ApiCallback<List<ReviewIndex.ReviewEditorTopic>> callback) {
        ServiceLocator.getService(Service.class).getEditorTopics(cursor).enqueue(callback);
    }

    /** The work with its rating, the user's rating and reviews, and its first long and short reviews. */
    public static void getReviewMediaDetail2(int mediaId, ApiCallback<ReviewMediaDetail> callback) {
        ServiceLocator.getService(Service.class)
                .getMediaDetail2(mediaId, getAccessKey(BiliContext.getApplication()))
                .enqueue(callback);
    }
}

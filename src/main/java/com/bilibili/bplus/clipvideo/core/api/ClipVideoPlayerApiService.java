/*
 * Declares the clip video endpoints used by ClipVideoPlayerApiClient: feed and search lists,
 * detail, ranking, banner, follow, favourite, share, play notification, report and delete. Every
 * method is tagged with ImSignInterceptor and returns an ApiCall. Most wrap their payload in
 * GeneralResponse, while collectVideo and notifyShareSuccess return ApiCall<Void>. GET methods and
 * videoPlayNotify send their arguments as query parameters, and the other POST methods send
 * form-encoded fields.
 */
package com.bilibili.bplus.clipvideo.core.api;

import app.player.ApiCall;
import app.player.ImSignInterceptor;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipAttentionVideos;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipBannerModel;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoIndex;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoPersonal;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoTags;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoTops;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Relative paths resolve against this base; follow and unfollow give full URLs on another host and
 * so bypass it.
 */
@BaseUrl("https://api.clip.example")
public interface ClipVideoPlayerApiService {
    /**
     * Unlike getUpHostOtherVideoList, this carries no poster_uid or need_followed parameter.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/video/my")
    ApiCall<GeneralResponse<ClipVideoPersonal>> getUpHostSelfVideoList(@Query("page_size") int pageSize,
            @Query("next_offset") String next_offset,
            @Query("need_playurl") int needPlayUrl,
            @Query("need_fav") int needFav);

    /**
     * poster_uid selects whose videos are listed; the other five parameters match the paging and
     * flag parameters of the feed endpoints.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/video/ones")
    ApiCall<GeneralResponse<ClipVideoPersonal>> getUpHostOtherVideoList(@Query("poster_uid") long posterUid,@Query("page_size") int pageSize,
                                                                         @Query("next_offset") String next_offset,
                                                                         @Query("need_playurl") int needPlayUrl,
                                                                         @Query("need_fav") int needFav,
                                                                         @Query("need_followed") int needFollowed);

    /**
     * Returns a bare list inside GeneralResponse rather than a wrapper entity.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/video/banner")
    ApiCall<GeneralResponse<List<ClipBannerModel>>> getClipVideoBanner();

    /**
     * Takes the same paging and flag parameters as getClipVideoSearch but without a tag.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/feed/followedVideoList")
    ApiCall<GeneralResponse<ClipAttentionVideos>> getClipAttentionVideos(@Query("page_size") int pageSize,
                                                                             @Query("need_playurl") int needPlayUrl,
                                                                             @Query("next_offset") String next_offset,
                                                                             @Query("need_fav") int needFav,
                                                                             @Query("need_followed") int needFollowed);

    /**
     * Takes the same parameters as getClipVideoIndex plus need_fav and need_followed, in the order
     * shown.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/video/search")
    ApiCall<GeneralResponse<ClipVideoIndex>> getClipVideoSearch(@Query("page_size") int pageSize,
                                                                @Query("need_playurl") int needPlayUrl,
                                                                @Query("next_offset") String next_offset,
                                                                @Query("tag") String tag,
                                                                @Query("need_fav") int needFav,
                                                                @Query("need_followed") int needFollowed);

    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/video/index")
    ApiCall<GeneralResponse<ClipVideoIndex>> getClipVideoIndex(@Query("page_size") int pageSize,
                                                               @Query("need_playurl") int needPlayUrl,
                                                               @Query("next_offset") String next_offset,
                                                               @Query("tag") String tag);

    /**
     * The 0/1 flag ints are produced from booleans by
     * ClipVideoPlayerApiClient.fetchClipVideoDetail.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/video/detail")
    ApiCall<GeneralResponse<ClipVideoItem>> getClipVideoDetail(@Query("video_id") long video_id,
                                                               @Query("need_playurl") int needPlayUrl,
                                                               @Query("need_followed") int needFollowed);

    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/board/v1/ranking/toptag")
    ApiCall<GeneralResponse<ClipVideoTags>> getRankTopTags();

    /**
     * The parameter order is tag, page_size, next_offset, so callers holding next_offset before
     * page size must reorder, as loadRankVideoList does.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/board/v1/ranking/top")
    ApiCall<GeneralResponse<ClipVideoTops>> getRankVideoList(@Query("tag") String tag,
                                                             @Query("page_size") int pageSize,
                                                             @Query("next_offset") String next_offset,
                                                             @Query("need_fav") int needFav,
                                                             @Query("need_followed") int needFollowed);

    /**
     * Same path, interceptor and return type as getClipVideoBanner, so either method issues an
     * identical request.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/video/banner")
    ApiCall<GeneralResponse<List<ClipBannerModel>>> requestBannerList();

    /**
     * A POST whose arguments travel as query parameters, so no FormUrlEncoded annotation is needed
     * and the request carries no form body.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @POST("/clip/v1/video/playNotify")
    ApiCall<GeneralResponse<String>> videoPlayNotify(@Query("video_id") long videoId, @Query("rnd") String rnd);

    /**
     * FormUrlEncoded is required because Retrofit rejects Field parameters without it; the type
     * field receives the client's action string unchanged.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/clip/v1/video/enshrine")
    ApiCall<Void> collectVideo(@Field("video_id") long videoId, @Field("type") String type);

    /**
     * Posts only the video id as a form field, and the client enqueues it without a callback.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/clip/v1/video/share")
    ApiCall<Void> notifyShareSuccess(@Field("video_id") long videoId);

    /**
     * Unlike the other list endpoints, next_offset comes before page_size here, and an order
     * string is sent alongside them.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip/v1/recpool/list")
    ApiCall<GeneralResponse<ClipVideoIndex>> getRecommendPoolVideoList(@Query("video_id") long videoId,
                                                                       @Query("next_offset") String next_offset,
                                                                       @Query("page_size") int pageSize,
                                                                       @Query("order") String order,
                                                                       @Query("need_fav") int needFav,
                                                                       @Query("need_followed") int needFollowed);

    /**
     * upload_time and skip_feed are passed through unchanged from fetchDongtaiPoolVideoList.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/clip_feed/v1/video/latest")
    ApiCall<GeneralResponse<ClipVideoIndex>> getDongtaiPoolVideoList(@Query("video_id") long videoId,
                                                                     @Query("page_size") int pageSize,
                                                                     @Query("upload_time") long uploadTime,
                                                                     @Query("next_offset") String next_offset,
                                                                     @Query("skip_feed") int skipFeed,
                                                                     @Query("need_fav") int needFav,
                                                                     @Query("need_followed") int needFollowed);

    /**
     * Follow and unfollow both post the target uid under the same field name, follow; only the URL
     * path differs.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("https://api.live.example/relation/v1/Feed/follow")
    ApiCall<GeneralResponse<String>> followUp(@Field("follow") long followUid,@Field("re_src") int reSrc);

    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("https://api.live.example/relation/v1/Feed/unfollow")
    ApiCall<GeneralResponse<String>> unFollowUp(@Field("follow") long unfollowUid,@Field("re_src") int reSrc);


    /**
     * remark is always the empty string when called from reportVideo, and timestamp precedes
     * reason in the argument order.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/clip/v1/video/report")
    ApiCall<GeneralResponse<String>> report(@Field("video_id") long videoId,
                                            @Field("timestamp") long timestamp,
                                            @Field("reason") String reason,
                                            @Field("remark") String remark);


    /**
     * Deletion needs only the video id, sent as a form field.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/clip/v1/video/delete")
    ApiCall<GeneralResponse<String>> delete(@Field("video_id") long videoId);
}

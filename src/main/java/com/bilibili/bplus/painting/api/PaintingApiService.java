/*
 * Declares the painting feature's HTTP endpoints as a Retrofit interface resolved against the base
 * URL in @BaseUrl. Each method only describes a request: its path, any fixed query parameters
 * written into the path, query or form fields taken from the arguments, and per-method request
 * interceptors or timeouts. GET methods send arguments as query parameters and the @FormUrlEncoded
 * POST methods send them as form fields, while uploadPaintingImgs posts a multipart body. Most
 * results wrap their payload in GeneralResponse; like returns a bare JSONObject and isCollection
 * uses Void.
 */
package com.bilibili.bplus.painting.api;

import app.player.ApiCall;
import app.player.BaseHeaderInterceptor;
import app.player.ImSignInterceptor;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.painting.api.entity.ExtraUserInfo;
import com.bilibili.bplus.painting.api.entity.HotActivityContent;
import com.bilibili.bplus.painting.api.entity.HotActivityData;
import com.bilibili.bplus.painting.api.entity.HotActivityTag;
import com.bilibili.bplus.painting.api.entity.Painting;
import com.bilibili.bplus.painting.api.entity.PaintingActivityCardData;
import com.bilibili.bplus.painting.api.entity.PaintingAttentionInfo;
import com.bilibili.bplus.painting.api.entity.PaintingCardList;
import com.bilibili.bplus.painting.api.entity.PaintingList;
import com.bilibili.bplus.painting.api.entity.PaintingListResponse;
import com.bilibili.bplus.painting.api.entity.PaintingPublishResponse;
import com.bilibili.bplus.painting.api.entity.PaintingTag;
import com.bilibili.bplus.painting.api.entity.PaintingUploadImageResponse;
import com.bilibili.bplus.painting.api.repost.PaintingDynamicId;
import com.bilibili.bplus.painting.api.repost.PaintingRepostListData;
import com.bilibili.bplus.painting.api.repost.PaintingRepostReportResult;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.vc.example")
public interface PaintingApiService {
    /**
     * The offset argument is sent under the tag query key, not under offset.
     */
    @GET("/link_draw/v1/doc/index_app")
    ApiCall<GeneralResponse<PaintingListResponse>> getPaintingList(@Query("page_size") int pageSize,
                                                                   @Query("tag") String offset,
                                                                   @Query("source") String source);

    /**
     * platform=android is fixed in the path, and the two query arguments are appended after it.
     */
    @GET("/link_draw/v1/doc/index?platform=android")
    ApiCall<GeneralResponse<PaintingList>> getRecommendedPaintings(@Query("page_num") int pageNum,
                                                                   @Query("page_size") int pageSize);

    /**
     * The user0 and user1 arguments fill the indexed keys user[0] and user[1], and feed goes under
     * feed[].
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/user_ex/v1/user/detail")
    ApiCall<GeneralResponse<ExtraUserInfo>> getExtrUserInfo(@Query("uid") long uid,
                                                            @Query("feed[]") String feed,
                                                            @Query("user[0]") String user0,
                                                            @Query("user[1]") String user1);

    /**
     * Returns a plain list of PaintingTag inside GeneralResponse, filtered only by category.
     */
    @GET("/link_draw/v1/tag/list")
    ApiCall<GeneralResponse<List<PaintingTag>>> getTagtList(@Query("category") String category);

    /**
     * This path has no leading slash, unlike most here. Because the base URL has no path of its
     * own, it resolves to the same place as a slashed path would.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("photo_activity/v1/enroll/act_list")
    ApiCall<GeneralResponse<PaintingActivityCardData>> getPaintingActivityList(@Query("tag") String tag,
                                                                               @Query("type") int type,
                                                                               @Query("page_num") int pageNum,
                                                                               @Query("page_size") int pageSize);

    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/photo_activity/v2/activity/name_list")
    ApiCall<GeneralResponse<List<String>>> getActivityTagList(@Query("biz") int biz);

    /**
     * The rankType argument is sent under the type key, and page and pageSize become page_num and
     * page_size.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/link_draw/v2/Doc/list")
    ApiCall<GeneralResponse<PaintingList>> getPaintingDrawRankList(@Query("category") String category,
                                                                   @Query("type") String rankType,
                                                                   @Query("page_num") int page,
                                                                   @Query("page_size") int pageSize);

    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/link_draw/v2/Photo/list")
    ApiCall<GeneralResponse<PaintingList>> getPaintingPhotoRankList(@Query("category") String category,
                                                                    @Query("type") String type,
                                                                    @Query("page_num") int pageNum,
                                                                    @Query("page_size") int pageSize);

    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/link_draw/v2/Doc/index?platform=android")
    ApiCall<GeneralResponse<PaintingList>> getPaintingDrawIndex(@Query("type") String type,
                                                                @Query("page_num") int pageNum,
                                                                @Query("page_size") int pageSize);

    /**
     * The category argument is sent under the type key.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/link_draw/v2/Photo/index?platform=android")
    ApiCall<GeneralResponse<PaintingList>> getPaintingPhotoIndex(@Query("type") String category,
                                                                 @Query("page_num") int pageNum,
                                                                 @Query("page_size") int pageSize);


    /**
     * The date is passed through as a plain string; no format is enforced here.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/link_draw/v2/Doc/ranklist")
    ApiCall<GeneralResponse<PaintingList>> getPaintingRankList(@Query("biz") int biz,
                                                               @Query("category") String category,
                                                               @Query("rank_type") String type,
                                                               @Query("date") String date,
                                                               @Query("page_num") int pageNum,
                                                               @Query("page_size") int pageSize);


    /**
     * Overloads the getPaintingList above by signature. This one takes category, type and paging,
     * and sends desc under the tag key.
     */
    @GET("/link_draw/v1/doc/list")
    ApiCall<GeneralResponse<PaintingList>> getPaintingList(@Query("category") String category,
                                                           @Query("tag") String desc,
                                                           @Query("type") int type,
                                                           @Query("page_num") int pageNum,
                                                           @Query("page_size") int pageSize);

    /**
     * page_num=0 and page_size=1 are fixed in the path, so each call asks for one entry from the
     * start of the ranking for the given category and rank type.
     */
    @GET("/link_draw/v1/doc/rank?page_num=0&page_size=1&source=more")
    ApiCall<GeneralResponse<PaintingList>> getFirstPlacePaintingByType(@Query("category") String category,
                                                                       @Query("rank_type") int type);

    /**
     * Same single-entry request as above, but on the v2 path with biz and a string rank_type.
     */
    @GET("/link_draw/v2/Doc/rank?page_num=0&page_size=1&source=more")
    ApiCall<GeneralResponse<PaintingList>> getPaintingDrawFirstRank(@Query("biz") int biz, @Query("category") String category,
                                                                       @Query("rank_type") String type);

    /**
     * Only source=more is fixed here; paging comes from the arguments, unlike the single-entry
     * rank calls.
     */
    @GET("/link_draw/v1/doc/rank?source=more")
    ApiCall<GeneralResponse<PaintingList>> getPaintingRank(@Query("category") String category, @Query("rank_type") int type,
                                                           @Query("page_num") int pageNum, @Query("page_size") int pageSize);

    @GET("/link_draw/v1/doc/batch_hot_activity")
    ApiCall<GeneralResponse<HotActivityContent>> getHotActivityContent();

    /**
     * Same path as getHotActivityContent, but this variant adds tag and category query parameters.
     */
    @GET("/link_draw/v1/doc/batch_hot_activity")
    ApiCall<GeneralResponse<HotActivityContent>> getHotActivityDetailContent(@Query("tag") String tag, @Query("category") String category);

    @GET("/photo_activity/v2/Activity/one?source=source")
    ApiCall<GeneralResponse<HotActivityTag>> getHotActivityDetailInfo(@Query("tag") String tag);

    /**
     * page_num=0, page_size=5 and source=app are fixed, so each call requests five activities from
     * the first page.
     */
    @GET("/photo_activity/v2/Activity/list?page_num=0&page_size=5&source=app")
    ApiCall<GeneralResponse<HotActivityData>> getHotActivityList(@Query("type") int type,
                                                                 @Query("biz") int biz);

    @RequestInterceptor(ImSignInterceptor.class)
    @GET("link_draw/v1/doc/detail")
    ApiCall<GeneralResponse<Painting>> getDetail(@Query("doc_id") long doc_id);

    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/link_draw/v2/doc/dynamic_id")
    ApiCall<GeneralResponse<PaintingDynamicId>> getDynamicId(@Query("doc_id") long docId);

    /**
     * Sent as a form-encoded POST through BaseHeaderInterceptor rather than ImSignInterceptor.
     * tags, pictures, setting and extension are plain strings, so any structured content has to be
     * serialized by the caller beforehand.
     */
    @RequestInterceptor(BaseHeaderInterceptor.class)
    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/create_draw")
    ApiCall<GeneralResponse<PaintingPublishResponse>> publishPainting(@Field("biz") int biz,
                                                                      @Field("category") int category,
                                                                      @Field("type") int type,
                                                                      @Field("title") String title,
                                                                      @Field("tags") String tags,
                                                                      @Field("pictures") String pictures,
                                                                      @Field("description") String description,
                                                                      @Field("setting") String setting,
                                                                      @Field("jumpfrom") int from,
                                                                      @Field("extension") String jsonForward);

    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(BaseHeaderInterceptor.class)
    @POST("/api/v1/drawImage/upload")
    ApiCall<GeneralResponse<PaintingUploadImageResponse>> uploadPaintingImgs(@Body MultipartBody requestBody);

    /**
     * live_status=0 and type=2 are fixed in the path. offset is a string cursor, not a page
     * number.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/feed_svr/v1/feed_svr/my?live_status=0&type=2")
    ApiCall<GeneralResponse<PaintingAttentionInfo>> fetchPaintingAttention(@Query("offset") String offset, @Query("page_size") int pageSize);

    /**
     * biz_type=2 is fixed in the path. The result type is Void, so the call yields no parsed
     * payload.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/user_ex/v1/Fav/isFav?biz_type=2")
    ApiCall<Void> isCollection(@Query("fav_ids") long fav_ids, @Query("uid") long uid);

    /**
     * Posts doc_id as a form field and leaves the JSONObject payload untyped.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("link_draw/v1/doc/click")
    ApiCall<GeneralResponse<JSONObject>> addPaintingPageViewCount(@Field("doc_id") long docId);

    /**
     * Returns a bare JSONObject instead of a GeneralResponse, so callers read the raw response
     * fields themselves.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("link_draw/v2/Vote/operate")
    ApiCall<JSONObject> like(@Field("doc_id") long docId, @Field("type") int type);

    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/user_ex/v1/Fav/add?biz_type=2")
    ApiCall<GeneralResponse<List<Void>>> addNewPaintingCollection(@Field("fav_id") long favId);

    /**
     * Paging uses page and pagesize as keys here, not page_num and page_size.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @GET("/user_ex/v1/Fav/getMyFav?biz_type=2")
    ApiCall<GeneralResponse<PaintingCardList>> getPaintingCollection(@Query("page") int page, @Query("pagesize") int pageSize);

    /**
     * biz_type is a form field here rather than being fixed in the path as on the other Fav calls.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/user_ex/v1/Fav/delete")
    ApiCall<GeneralResponse<List<Void>>> deleteCollectedItem(@Field("biz_type") int type,
                                                             @Field("fav_id") long favId);

    /**
     * Takes only the doc id, and the List<Void> payload carries no data.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/link_draw/v1/doc/delete")
    ApiCall<GeneralResponse<List<Void>>> deleteMyPainting(@Field("doc_id") long docId);

    /**
     * follow and unFollow send the same two fields to different paths: the user id goes under
     * follow and the source under re_src.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/feed/v1/feed/follow")
    ApiCall<GeneralResponse<String>> follow(@Field("follow") long uId, @Field("re_src") int followSrc);

    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/feed/v1/feed/unfollow")
    ApiCall<GeneralResponse<String>> unFollow(@Field("follow") long uId, @Field("re_src") int followSrc);

    /**
     * The dyId argument is sent as target_extra and targetUId as target_id.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/user_ex/v1/report/add")
    ApiCall<GeneralResponse<List<Void>>> reportPainting(@Field("target_type") int targetType,
                                                        @Field("target_id") long targetUId,
                                                        @Field("reason") int reason,
                                                        @Field("target_extra") String dyId);

    /**
     * dynamic_ids takes a single string built by the caller, and report_type is sent from a long.
     */
    @RequestInterceptor(BaseHeaderInterceptor.class)
    @FormUrlEncoded
    @POST("/dynamic_report/v1/dynamic_report/report")
    ApiCall<GeneralResponse<Void>> clickPainting(@Field("uid") long uid, @Field("dynamic_ids") String dynamicIds, @Field("report_type") long type);

    /**
     * A form-encoded POST even though it reads a repost list. offset is an int here, unlike the
     * string cursor of fetchPaintingAttention.
     */
    @RequestInterceptor(BaseHeaderInterceptor.class)
    @FormUrlEncoded
    @POST("/dynamic_repost/v1/dynamic_repost/view_repost")
    ApiCall<GeneralResponse<PaintingRepostListData>> getDynamicRepostList(@Field("uid") long uid, @Field("dynamic_id") long docDynamicId, @Field("offset") int offset);

    /**
     * Every report field, including ip and extra, comes from the caller. upId is sent as
     * accused_uid and dynamicId as object_id.
     */
    @RequestInterceptor(BaseHeaderInterceptor.class)
    @FormUrlEncoded
    @POST("/report_service/v1/Report/add")
    ApiCall<GeneralResponse<PaintingRepostReportResult>> reportRepost(@Field("biz_code") int biz_code,
                                                                      @Field("module") int module,
                                                                      @Field("accused_uid") long upId,
                                                                      @Field("object_id") long dynamicId,
                                                                      @Field("ip") String ip,
                                                                      @Field("reason_type") int type,
                                                                      @Field("reason_desc") String desc,
                                                                      @Field("comment") String comment,
                                                                      @Field("extra") String extra);

    /**
     * Only the uid is sent, and the payload type is Void, so the outcome is read from the
     * GeneralResponse wrapper alone.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @FormUrlEncoded
    @POST("/link_draw/v1/Doc/verify")
    ApiCall<GeneralResponse<Void>> checkUserPermission(@Field("uid") long uid);

}

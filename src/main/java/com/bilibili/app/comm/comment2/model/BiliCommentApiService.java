package com.bilibili.app.comm.comment2.model;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;

import java.util.Map;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The comment (reply) API that {@link CommentApi} calls: the lists of a thread, one comment with
 * its replies, a conversation, posting, and the actions on one comment (action: 1 on, 0 off).
 */
@BaseUrl("https://api.bilibili.com")
public interface BiliCommentApiService {
    @GET("/x/v2/reply/main")
    ApiCall<GeneralResponse<BiliCommentCursorList>> getCommentListByCursorV2(@QueryMap Map<String, String> params);

    @GET("/x/v2/reply")
    ApiCall<GeneralResponse<BiliCommentList>> getCommentList(@QueryMap Map<String, String> params);

    @GET("/x/v2/reply/reply")
    ApiCall<GeneralResponse<BiliCommentDetail>> getCommentDetail(@QueryMap Map<String, String> params);

    @GET("/x/v2/reply/reply/cursor")
    ApiCall<GeneralResponse<BiliCommentDetail>> getCommentDetailV2(@QueryMap Map<String, String> params);

    @GET("/x/v2/reply/dialog")
    ApiCall<GeneralResponse<BiliCommentDialogue>> getCommentDialogue(@QueryMap Map<String, String> params);

    @GET("/x/v2/reply/folded")
    ApiCall<GeneralResponse<BiliCommentCursorList>> getCommentFoldedList(@QueryMap Map<String, String> params);

    @GET("/x/v2/reply/folded/reply")
    ApiCall<GeneralResponse<BiliCommentCursorList>> getReplyFoldedList(@QueryMap Map<String, String> params);

    @GET("/x/v2/reply/feed")
    ApiCall<GeneralResponse<BiliCommentFeed>> getFeedList(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/x/v2/reply/add")
    ApiCall<GeneralResponse<BiliCommentAddResult>> postComment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/x/v2/reply/action")
    ApiCall<GeneralResponse<Void>> like(@Field("access_key") String accessKey, @Field("oid") long oid,
                                        @Field("type") int type, @Field("rpid") long id, @Field("action") int action);

    @FormUrlEncoded
    @POST("/x/v2/reply/hate")
    ApiCall<GeneralResponse<Void>> dislike(@Field("access_key") String accessKey, @Field("oid") long oid,
                                           @Field("type") int type, @Field("rpid") long id, @Field("action") int action);

    @FormUrlEncoded
    @POST("/x/v2/reply/top")
    ApiCall<GeneralResponse<Void>> stick(@Field("access_key") String accessKey, @Field("oid") long oid,
                                         @Field("type") int type, @Field("rpid") long id, @Field("action") int action);

    @FormUrlEncoded
    @POST("/x/v2/reply/del")
    ApiCall<GeneralResponse<Void>> delete(@Field("access_key") String accessKey, @Field("oid") long oid,
                                          @Field("type") int type, @Field("rpid") long rpid);

    @FormUrlEncoded
    @POST("/x/v2/reply/del/black")
    ApiCall<GeneralResponse<JSONObject>> deleteAndBlacken(@Field("access_key") String accessKey, @Field("oid") long oid,
                                                          @Field("type") int type, @Field("rpid") long rpid);

    @FormUrlEncoded
    @POST("/x/v2/reply/report")
    ApiCall<GeneralResponse<Void>> report(@Field("access_key") String accessKey, @Field("oid") long oid,
                                          @Field("type") int type, @Field("rpid") long reply,
                                          @Field("reason") int reason, @Field("content") String content);

    @GET("/x/v2/reply/log")
    ApiCall<GeneralResponse<BiliCommentDeleteHistory>> getDeleteLog(@Query("oid") long oid, @Query("type") int type,
                                                                    @Query("pn") int page, @Query("ps") int pageSize);

    @GET("/x/v2/reply/topic")
    ApiCall<GeneralResponse<BiliCommentTopic>> getTopic(@Query("oid") long oid, @Query("type") int type,
                                                        @Query("topic_id") long topicId, @Query("topic_name") String topicName);
}

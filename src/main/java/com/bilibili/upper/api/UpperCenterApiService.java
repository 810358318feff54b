package com.bilibili.upper.api;

import com.bilibili.okretro.GeneralResponse;
import app.player.ApiCall;
import com.bilibili.upper.api.bean.ArticleListsBean;
import com.bilibili.upper.api.bean.UpMessageBean;
import com.bilibili.upper.api.bean.UpperCommentAddResult;
import com.bilibili.upper.api.bean.UpperCommentListBean;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;
import com.bilibili.upper.api.bean.VideoDetail;
import com.bilibili.upper.api.bean.danmu.DanmuPage;
import com.bilibili.upper.manuscript.bean.ManuscriptBean;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The uploader centre's API (its paths are this app's own: the first commit names none): the
 * centre's index and messages, the manuscripts and one manuscript's parts, a task taken, a
 * manuscript deleted, a comment liked; the comments on the uploader's videos and articles (listed,
 * replied to, deleted) and the danmaku on the videos (listed, their state changed).
 */
@BaseUrl("https://member.bilibili.com")
public interface UpperCenterApiService {

    @GET("/x/app/up/index")
    ApiCall<GeneralResponse<UpperCenterIndexBean>> index(@Query("access_key") String accessKey, @Query("version") long version);

    @GET("/x/app/up/message")
    ApiCall<GeneralResponse<UpMessageBean>> upMessages(@Query("access_key") String accessKey);

    @GET("/x/app/up/archives")
    ApiCall<GeneralResponse<ManuscriptBean>> manuscripts(@Query("access_key") String accessKey, @Query("tid") long tid,
                                                        @Query("class") String status, @Query("pn") int page, @Query("ps") int pageSize,
                                                        @Query("keyword") String keyword, @Query("order") int order);

    @GET("/x/app/up/archive/view")
    ApiCall<GeneralResponse<VideoDetail>> videoDetail(@Query("access_key") String accessKey, @Query("aid") long aid);

    @FormUrlEncoded
    @POST("/x/app/up/archive/delete")
    ApiCall<GeneralResponse<Void>> deleteManuscript(@Field("access_key") String accessKey, @Field("aid") long aid);

    @FormUrlEncoded
    @POST("/x/app/up/task/accept")
    ApiCall<GeneralResponse<Void>> acceptTask(@Field("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/app/up/reply/action")
    ApiCall<GeneralResponse<Void>> replyAction(@Field("access_key") String accessKey, @Field("oid") long oid, @Field("type") long type,
                                               @Field("rpid") long rpid, @Field("action") int action);

    /** The comments on the uploader's manuscripts: a whole body of its own (code, pager, data). */
    @GET("/x/app/up/replies")
    ApiCall<UpperCommentListBean> comments(@Query("access_key") String accessKey, @Query("type") String type,
                                           @Query("keyword") String keyword, @Query("order") String order, @Query("aid") long aid,
                                           @Query("search_type") int searchType, @Query("pn") int page, @Query("ps") long pageSize);

    @FormUrlEncoded
    @POST("/x/app/up/reply/del")
    ApiCall<GeneralResponse<Void>> deleteComments(@Field("access_key") String accessKey, @Field("oid") String oids,
                                                  @Field("type") int type, @Field("rpid") String rpids);

    /** A reply, posted the way the comment pages post theirs. */
    @FormUrlEncoded
    @POST("/x/v2/reply/add")
    ApiCall<GeneralResponse<UpperCommentAddResult>> addComment(@Field("access_key") String accessKey, @FieldMap Map<String, String> params);

    @GET("/x/app/up/articles")
    ApiCall<GeneralResponse<ArticleListsBean>> articles(@Query("access_key") String accessKey, @Query("category") long category,
                                                       @Query("pn") int page, @Query("ps") long pageSize, @Query("keyword") String keyword);

    @GET("/x/app/up/dm/recent")
    ApiCall<GeneralResponse<DanmuPage>> getDanmuPageRecent(@Query("access_key") String accessKey, @Query("pn") int page,
                                                          @Query("ps") int pageSize, @Query("order") String order);

    @GET("/x/app/up/dm/list")
    ApiCall<GeneralResponse<DanmuPage>> getDanmuPage(@Query("access_key") String accessKey, @Query("aid") long aid, @Query("oid") long cid,
                                                    @Query("pn") int page, @Query("ps") int pageSize, @Query("order") String order);

    /** The state of several danmaku at once, as a JSON list of {cid, dmid, state}. */
    @FormUrlEncoded
    @POST("/x/app/up/dm/edit/state")
    ApiCall<GeneralResponse<String>> opDanmuBatch(@Field("access_key") String accessKey, @Field("data") String ops);
}

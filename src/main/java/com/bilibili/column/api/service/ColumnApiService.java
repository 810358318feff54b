package com.bilibili.column.api.service;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;

import com.bilibili.column.api.response.BaseListItemData;
import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.response.ColumnArticleList;
import com.bilibili.column.api.response.ColumnDetailUserInfo;
import com.bilibili.column.api.response.ColumnHomeTabData;
import com.bilibili.column.api.response.ColumnHotSpotsData;
import com.bilibili.column.api.response.ColumnRank;
import com.bilibili.column.api.response.ColumnRankCategory;
import com.bilibili.column.api.response.ColumnRecommendData;
import com.bilibili.column.api.response.ColumnUploadImage;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/** The column's API: categories, recommended lists, rank lists, hot topics, an author's articles, and the article actions. */
@BaseUrl("https://api.bilibili.com")
public interface ColumnApiService {

    /** The column's settings (the monitor's sample rates and switches under "sentinel"). */
    @GET("/x/article/config")
    ApiCall<GeneralResponse<JSONObject>> loadSentinelConfig();

    @GET("/x/article/categories")
    ApiCall<GeneralResponse<List<Column.Category>>> getArticleCategories();

    /** A category's (or tag's) articles: page pn of ps, without the ids in aids, in the given sort. */
    @GET("/x/article/recommends")
    ApiCall<ColumnRecommendData> getArticleRecommends(@Query("access_key") String accessKey, @Query("cid") int categoryId,
                                                      @Query("pn") int page, @Query("ps") int pageSize,
                                                      @Query("aids") String aids, @Query("sort") int sort,
                                                      @Query("from") int from);

    /** The recommended tab: its first page has the banners, hot topics and rank card too. */
    @GET("/x/article/recommends/plus")
    ApiCall<ColumnHomeTabData> getArticleRecommendsPlus(@Query("access_key") String accessKey, @Query("cid") int categoryId,
                                                        @Query("pn") int page, @Query("ps") int pageSize,
                                                        @Query("aids") String aids, @Query("sort") int sort,
                                                        @Query("from") int from);

    /** A read list and its articles (id: the list's id). */
    @GET("/x/article/list/articles")
    ApiCall<GeneralResponse<ColumnArticleList>> getArticleCollection(@Query("access_key") String accessKey,
                                                                     @Query("id") String id);

    /** The read list that an article is in (id: the article's id). */
    @GET("/x/article/info")
    ApiCall<GeneralResponse<ColumnArticleList>> getArticleInfo(@Query("id") String id);

    @GET("/x/article/up/lists")
    ApiCall<GeneralResponse<BaseListItemData<Column>>> getColumnSpaceList(@Query("access_key") String accessKey,
                                                                           @Query("mid") long mid, @Query("pn") int page,
                                                                           @Query("ps") int pageSize);

    /** type: 1 like, 2 take the like back, 3 dislike, 4 take the dislike back. */
    @POST("/x/article/like")
    ApiCall<GeneralResponse<Void>> like(@Query("access_key") String accessKey, @Query("id") long id, @Query("type") int type);

    @POST("/x/article/favorites/add")
    ApiCall<GeneralResponse<Void>> add(@Query("access_key") String accessKey, @Query("id") long id);

    @POST("/x/article/favorites/del")
    ApiCall<GeneralResponse<Void>> remove(@Query("access_key") String accessKey, @Query("id") long id);

    /** act: 1 follow, 2 unfollow; reSrc: where the follow comes from. */
    @POST("/x/relation/modify")
    ApiCall<GeneralResponse<Void>> modify(@Query("access_key") String accessKey, @Query("fid") long mid,
                                          @Query("act") int act, @Query("re_src") int reSrc);

    @POST("/x/article/share/add")
    ApiCall<GeneralResponse<Void>> addShare(@Query("access_key") String accessKey, @Query("id") long id);

    @GET("/x/article/viewinfo")
    ApiCall<ColumnDetailUserInfo> getArticleDetailUserInfo(@Query("access_key") String accessKey, @Query("id") long id,
                                                           @Query("from") String from);

    @GET("/x/article/hotspots")
    ApiCall<ColumnHotSpotsData> getHotSpots(@Query("id") int id, @Query("pn") int page, @Query("ps") int pageSize,
                                            @Query("aids") String aids, @Query("sort") int sort);

    @GET("/x/article/rank/categories")
    ApiCall<GeneralResponse<List<ColumnRankCategory>>> getRankCategories();

    @GET("/x/article/rank/list")
    ApiCall<GeneralResponse<List<ColumnRank>>> getRankList(@Query("access_key") String accessKey, @Query("cid") String categoryId);

    /** An article reported (cvId): the reason's number, the words and the uploaded pictures' addresses, comma-separated. */
    @FormUrlEncoded
    @POST("/x/article/complaints")
    ApiCall<GeneralResponse<Void>> complain(@Field("access_key") String accessKey, @Field("aid") long cvId,
                                           @Field("type") int reason, @Field("reason") String desc,
                                           @Field("images") String images);

    @Multipart
    @POST("/x/article/creative/article/upcover")
    ApiCall<GeneralResponse<ColumnUploadImage>> uploadImage(@Query("access_key") String accessKey, @Part MultipartBody.Part image);
}

package com.bilibili.playset.api;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The play set (favourites folder) API. */
@BaseUrl("https://api.video-site.example")
public interface PlaySetService {

    @GET("/x/v3/fav/folder/space")
    ApiCall<GeneralResponse<List<PlaySetGroup>>> getPlaySetGroup(@Query("access_key") String accessKey, @Query("up_mid") long mid);

    @GET("/x/v3/fav/folder/created/list")
    ApiCall<GeneralResponse<PlaySetPageData>> getCreatedPlaySet(@Query("access_key") String accessKey, @Query("up_mid") long mid,
            @Query("pn") int page, @Query("ps") int pageSize, @Query("rid") String id, @Query("type") String type);

    @GET("/x/v3/fav/folder/collected/list")
    ApiCall<GeneralResponse<PlaySetPageData>> getFavPlaySet(@Query("access_key") String accessKey, @Query("up_mid") long mid,
            @Query("pn") int page, @Query("ps") int pageSize);

    @FormUrlEncoded
    @POST("/x/v3/fav/folder/unfav")
    ApiCall<GeneralResponse<String>> unFavPlaySet(@Field("access_key") String accessKey, @Field("media_id") long id);

    @FormUrlEncoded
    @POST("/x/v3/fav/resource/deal")
    ApiCall<GeneralResponse<JSONObject>> favVideo(@Field("access_key") String accessKey, @Field("rid") long rid, @Field("type") int type,
            @Field("add_media_ids") String addIds, @Field("del_media_ids") String delIds);

    /** privacy 0: public, 1: private. */
    @FormUrlEncoded
    @POST("/x/v3/fav/folder/add")
    ApiCall<GeneralResponse<PlaySet>> createPlaySet(@Field("access_key") String accessKey, @Field("title") String title,
            @Field("intro") String intro, @Field("cover") String cover, @Field("privacy") int privacy);
}

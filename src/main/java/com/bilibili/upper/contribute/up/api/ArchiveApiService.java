/*
 * Declares archive HTTP endpoints as a Retrofit interface whose methods map to GET or POST paths
 * relative to the host in @BaseUrl. Every method sends access_key as a query parameter and returns
 * an ApiCall wrapping a GeneralResponse of its data type. add and editArchive send a RequestBody
 * and attach UrlResponseTransformer through @RequestInterceptor, while uploadCover sends a single
 * multipart part.
 */
package com.bilibili.upper.contribute.up.api;

import app.player.ApiCall;
import app.player.UrlResponseTransformer;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.upper.contribute.up.entity.AuthRelationFromBean;
import com.bilibili.upper.contribute.up.entity.EditDesc;
import com.bilibili.upper.contribute.up.entity.QueryArchiveResponse;
import com.bilibili.upper.contribute.up.entity.ResultAdd;
import com.bilibili.upper.contribute.up.entity.ResultUploadCover;
import com.bilibili.upper.contribute.up.entity.preview.PreviewData;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

@BaseUrl("https://member.bilibili.com")
public interface ArchiveApiService {

    /**
     * Shares its path with getPreviewData; this variant also sends relation_from and reads the
     * data as AuthRelationFromBean, so the two differ only in query and response type.
     */
    @GET("/x/app/archive/pre")
    ApiCall<GeneralResponse<AuthRelationFromBean>> authRelationFrom(@Query("access_key") String accessKey, @Query("relation_from") String relationFrom);

    /**
     * @param accessKey Key
     * @return edit max_num
     */
    @GET("/x/app/archive/desc/format")
    ApiCall<GeneralResponse<EditDesc>> requestEditMaxNum(@Query("access_key") String accessKey, @Query("typeid") long typeId,
                                                         @Query("copyright") int copyright);

    /**
     * @param accessKey Key
     * @return Archive data
     */
    @GET("/x/app/archive/view")
    ApiCall<GeneralResponse<QueryArchiveResponse>> queryArchive(
            @Query("access_key") String accessKey,
            @Query("aid") long aid);

    /**
     * @param accessKey Key
     * @return upload cover, 二进制文件, multipart
     */
    @Multipart
    @POST("/x/vu/app/cover/up")
    ApiCall<GeneralResponse<ResultUploadCover>> uploadCover(
            @Query("access_key") String accessKey,
            @Part MultipartBody.Part cover);

    /**
     * @param accessKey Key
     * @return upload and edit
     */
    @POST("/x/vu/app/add")
    @RequestInterceptor(UrlResponseTransformer.class)
    ApiCall<GeneralResponse<ResultAdd>> add(
            @Query("access_key") String accessKey,
            @Body RequestBody json);

    /**
     * @param accessKey Key
     * @param body      Param
     * @return edit video and cover
     */
    @POST("/x/vu/app/edit/full")
    @RequestInterceptor(UrlResponseTransformer.class)
    ApiCall<GeneralResponse<String>> editArchive(
            @Query("access_key") String accessKey,
            @Body RequestBody body);


    /**
     * Same GET path as authRelationFrom, sent without relation_from and read as PreviewData.
     */
    @GET("/x/app/archive/pre")
    ApiCall<GeneralResponse<PreviewData>> getPreviewData(@Query("access_key") String accessKey);
}

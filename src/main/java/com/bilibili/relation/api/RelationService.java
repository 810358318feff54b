package com.bilibili.relation.api;

import com.bilibili.okretro.GeneralResponse;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The relation API: the relation with one user, changing it (act: 1 follow, 2 unfollow, 5 block,
 * 6 unblock), the followings and fans, the black list and the follow groups.
 */
@BaseUrl("https://api.bilibili.com")
public interface RelationService {
    @GET("/x/relation")
    ApiCall<GeneralResponse<Attention>> getRelation(@Query("access_key") String accessKey, @Query("fid") long fid);

    @FormUrlEncoded
    @POST("/x/relation/modify")
    ApiCall<GeneralResponse<Void>> changeRelation(@Field("access_key") String accessKey, @Field("fid") long fid,
                                                  @Field("act") int act, @Field("re_src") int from);

    /** One page (pn, of ps users) of the users that vmid follows. */
    @GET("/x/relation/followings")
    ApiCall<GeneralResponse<AttentionList>> getFollowings(@Query("access_key") String accessKey, @Query("vmid") long vmid,
                                                          @Query("pn") int page, @Query("ps") int pageSize,
                                                          @Query("re_version") String version);

    /** One page (pn, of ps users) of vmid's fans. */
    @GET("/x/relation/followers")
    ApiCall<GeneralResponse<AttentionList>> getFans(@Query("access_key") String accessKey, @Query("vmid") long vmid,
                                                    @Query("pn") int page, @Query("ps") int pageSize,
                                                    @Query("re_version") String version);

    @GET("/x/relation/blacks")
    ApiCall<GeneralResponse<AttentionList>> getBlackList(@Query("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/relation/tag/create")
    ApiCall<GeneralResponse<AttentionGroup>> createGroup(@Field("access_key") String accessKey, @Field("tag") String name);

    @FormUrlEncoded
    @POST("/x/relation/tag/update")
    ApiCall<GeneralResponse<Void>> renameGroup(@Field("access_key") String accessKey, @Field("tagid") String groupId,
                                               @Field("name") String name);
}

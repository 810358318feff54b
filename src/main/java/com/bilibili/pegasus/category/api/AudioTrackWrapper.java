package com.bilibili.pegasus.category.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The region (category) pages' API, as RegionApiManager calls it: a region's video list and hot
 * tags, and the recommend and tag pages with their next pages.
 */
@BaseUrl("https://app.example")
public interface AudioTrackWrapper {

    @GET("/x/v2/region/show/child/list")
    ApiCall<GeneralResponse<List<BiliVideoV2>>> getVideoList(@Query("rid") long rid, @Query("pn") int page,
            @Query("ps") int pageSize, @Query("order") String order, @Query("from_av") Long fromAv,
            @Query("appkey") String appKey);

    @GET("/x/v2/region/hot/tags")
    ApiCall<GeneralResponse<List<Tag.TagMeta>>> getHotTags(@Query("rid") int rid, @Query("type") int type);

    @GET("/x/v2/region/dynamic")
    ApiCall<GeneralResponse<RegionRecommendVideo>> getRegionRecommendDynamic(@Query("access_key") String accessKey,
            @Query("rid") long rid, @Query("appkey") String appKey, @Query("ad_extra") String adExtra);

    @GET("/x/v2/region/dynamic/list")
    ApiCall<GeneralResponse<RegionRecommendVideo>> getNextRegionRecommendDynamic(@Query("access_key") String accessKey,
            @Query("rid") long rid, @Query("pull") boolean refresh, @Query("ctime") long pullTime,
            @Query("appkey") String appKey);

    @GET("/x/v2/region/dynamic/child")
    ApiCall<GeneralResponse<RegionTagVideo>> getRegionTagDynamic(@Query("access_key") String accessKey,
            @Query("rid") long rid, @Query("tag_id") long tid, @Query("appkey") String appKey);

    @GET("/x/v2/region/dynamic/child/list")
    ApiCall<GeneralResponse<RegionTagVideo>> getNextRegionTagDynamic(@Query("access_key") String accessKey,
            @Query("rid") long rid, @Query("tag_id") long tid, @Query("pull") boolean refresh,
            @Query("ctime") long pullTime);
}

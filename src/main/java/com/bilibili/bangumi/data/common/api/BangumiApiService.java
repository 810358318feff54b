package com.bilibili.bangumi.data.common.api;

import app.player.ApiCall;

import com.bilibili.bangumi.data.page.editorrecommand.entity.BangumiRecommend;
import com.bilibili.bangumi.data.support.BangumiBriefPlus;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The bangumi pages' list calls: the editors' recommendations (all, or one section by its wid),
 * paged by the last item's cursor, and the seasons recommended to follow.
 */
@BaseUrl("https://api.bilibili.com")
public interface BangumiApiService {

    @GET("/pgc/app/editor/recommend/list")
    ApiCall<GeneralResponse<List<BangumiRecommend>>> getEditorRecommendList(@Query("cursor") long cursor, @Query("type") int type);

    @GET("/pgc/app/editor/recommend/fall")
    ApiCall<GeneralResponse<List<BangumiRecommend>>> getEditorRecommendFall(@Query("cursor") long cursor, @Query("wid") String wid);

    @GET("/pgc/app/follow/recommend")
    ApiCall<GeneralResponse<List<BangumiBriefPlus>>> getFollowRecommend();
}

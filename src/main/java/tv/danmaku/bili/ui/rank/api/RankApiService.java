/*
 * Declares the rank HTTP endpoints on the app host as calls returning ApiCall objects that wrap a
 * GeneralResponse, which callers enqueue. The two rank queries page their results with pn and ps,
 * and the relation change is a POST whose arguments all travel as query parameters.
 */
package tv.danmaku.bili.ui.rank.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every relative path below is resolved against this host.
 */
@BaseUrl("https://app.bilibili.com")
public interface RankApiService {

    /**
     * 按 order 获取的排行
     */
    @GET("/x/v2/rank")
    ApiCall<GeneralResponse<List<BiliRankV2>>> getOriginRankVideoList(
            @Query("access_key") String key,
            @Query("order") String order,
            @Query("pn") int pn,
            @Query("ps") int ps
    );

    /**
     * 某个分类的排行
     */
    @GET("/x/v2/rank/region")
    ApiCall<GeneralResponse<List<BiliRankV2>>> getCategoryRankVideoList(
            @Query("access_key") String key,
            @Query("rid") int rid,
            @Query("pn") int pn,
            @Query("ps") int ps
    );

    /**
     * 用户关系变更
     */
    @POST("/x/relation/modify")
    ApiCall<GeneralResponse<Void>> changeRelation(
            @Query("access_key") String key,
            @Query("fid") long fid,
            @Query("act") int act,
            @Query("re_src") int reSrc
    );
}

package com.bilibili.bangumi.data.common.api;

import app.player.ApiCall;

import com.bilibili.bangumi.data.page.category.BangumiCategoryIndex;
import com.bilibili.bangumi.data.page.category.BangumiCategoryOld;
import com.bilibili.bangumi.data.page.cinema.ProducerPage;
import com.bilibili.bangumi.data.page.editorrecommand.entity.BangumiRecommend;
import com.bilibili.bangumi.data.page.oldmovie.BangumiMovieHome;
import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiSeasonListPrevious;
import com.bilibili.bangumi.data.support.BangumiBriefPlus;
import com.bilibili.api.base.util.ParamsMap;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The bangumi pages' list calls: the editors' recommendations (all, or one section by its wid),
 * paged by the last item's cursor, the seasons recommended to follow, the seasons by sponsorship and
 * under a category tag (pages of a given size, in an index ordering), the past quarters, and a
 * producer's seasons (the cinema page's producer tabs).
 */
@BaseUrl("https://api.bilibili.com")
public interface BangumiApiService {

    @GET("/pgc/app/editor/recommend/list")
    ApiCall<GeneralResponse<List<BangumiRecommend>>> getEditorRecommendList(@Query("cursor") long cursor, @Query("type") int type);

    @GET("/pgc/app/editor/recommend/fall")
    ApiCall<GeneralResponse<List<BangumiRecommend>>> getEditorRecommendFall(@Query("cursor") long cursor, @Query("wid") String wid);

    @GET("/pgc/app/follow/recommend")
    ApiCall<GeneralResponse<List<BangumiBriefPlus>>> getFollowRecommend();

    @GET("/api/get_season_by_sponsor")
    ApiCall<BangumiApiResponse<BangumiCategoryIndex>> getSeasonBySponsor(@Query("page") int page, @Query("pagesize") int pageSize, @Query("indexType") int indexType, @Query("order") int order);

    @GET("/api/get_season_by_tag")
    ApiCall<BangumiApiPageResponse<BangumiCategoryOld>> getSeasonByTag(@Query("page") int page, @Query("pagesize") int pageSize, @Query("tag_id") String tagId, @Query("indexType") int indexType);

    @GET("/pgc/app/season/list/previous")
    ApiCall<GeneralResponse<List<BangumiSeasonListPrevious>>> getSeasonList(@Query("access_key") String accessKey, @Query("type") int type);

    @GET("/pgc/page/cinema/producer")
    ApiCall<BangumiApiResponse<ProducerPage>> getProducerList(@QueryMap ProducerListParamsMap params);

    /** A producer's page: the media type and the producer's id. */
    class ProducerListParamsMap extends ParamsMap {
        public ProducerListParamsMap(String type, String producerId) {
            super(2);
            putParams("type", type, "producer_id", producerId);
        }
    }

    /** The movie channel's home (MovieRecommendFragment). */
    @GET("/pgc/app/movie/home")
    ApiCall<BangumiApiResponse<BangumiMovieHome>> getMovieHome();
}

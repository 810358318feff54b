package com.bilibili.search.api;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.search.api.converge.ConvergePageItem;
import com.bilibili.search.result.bangumi.EpisodesNewItem;
import com.bilibili.search.result.bangumi.SearchPgcFavoriteResult;

import java.util.List;
import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The search API: results (all, by type, recommended), suggestions, the discover page's ranks,
 * banners, default keyword and guesses, season follows and episodes, converge pages and easter
 * eggs. SearchApi and SearchEasterEggHelper call it, passing the arguments by position.
 */
@BaseUrl("https://app.example")
public interface SearchService {

    @GET("/x/v2/search/trending/ranking")
    ApiCall<GeneralResponse<SearchRanks>> getSearchRanks();

    @GET("/x/v2/search/banner")
    ApiCall<GeneralResponse<List<SearchBannerResource>>> getSearchBannerResources(@QueryMap Map<String, String> params);

    @GET("/x/v2/search")
    ApiCall<GeneralResponse<SearchResultAll>> searchAll(@Query("access_key") String accessKey, @Query("pn") int page,
            @Query("ps") int pageSize, @Query("keyword") String keyword, @Query("duration") int duration,
            @Query("order") String order, @Query("tid") String tid, @Query("from_source") String from,
            @Query("highlight") int highlight, @Query("is_org_query") int orgQuery, @Query("autocorrect") int autocorrect,
            @Query("qn") int quality, @Query("fnver") int defaultFlags, @Query("fnval") int networkFlags,
            @Query("fourk") int uhd, @Query("force_host") int freeDataMode);

    @GET("/x/v2/search/recommend")
    ApiCall<GeneralResponse<SearchResultAll>> searchRecommend(@Query("keyword") String keyword, @Query("pn") int page,
            @Query("ps") int pageSize, @Query("from_source") String from);

    @GET("/x/v2/search/type")
    ApiCall<GeneralResponse<BiliSearchResultTypeNew>> searchType(@Query("keyword") String keyword,
            @Query("from_source") String from, @Query("type") int type, @Query("pn") int page, @Query("ps") int pageSize,
            @Query("order") String order, @Query("duration") String duration, @Query("user_type") String size,
            @Query("highlight") int highlight);

    @GET("/x/v2/search/suggest")
    ApiCall<GeneralResponse<SearchSuggest>> suggest(@Query("keyword") String keyword, @Query("highlight") int highlight);

    @GET("/x/v2/search/defaultwords")
    ApiCall<GeneralResponse<DefaultKeyword>> getDefaultKeywords(@Query("access_key") String accessKey);

    @GET("/x/v2/search/guess")
    ApiCall<GeneralResponse<SearchReferral>> guessRecommend(@Query("access_key") String accessKey,
            @Query("pn") int page, @Query("ps") int pageSize);

    @GET("/x/v2/search/recommend/pre")
    ApiCall<GeneralResponse<SearchRecommendPreList>> searchPreRecommendList();

    @FormUrlEncoded
    @POST("/x/v2/search/season/follow")
    ApiCall<GeneralResponse<SearchPgcFavoriteResult>> favorite(@Field("access_key") String accessKey,
            @Field("season_id") String seasonId);

    @FormUrlEncoded
    @POST("/x/v2/search/season/unfollow")
    ApiCall<GeneralResponse<SearchPgcFavoriteResult>> unfavorite(@Field("access_key") String accessKey,
            @Field("season_id") String seasonId);

    @GET("/x/v2/search/episodes")
    ApiCall<GeneralResponse<List<Episode>>> searchEpisodes(@Query("access_key") String accessKey,
            @Query("media_id") String mediaId);

    @GET("/x/v2/search/episodes/page")
    ApiCall<GeneralResponse<EpisodesNewItem>> searchEpisodesNew(@Query("access_key") String accessKey,
            @Query("media_id") String mediaId, @Query("pn") int page, @Query("ps") int pageSize);

    @GET("/x/v2/search/converge")
    ApiCall<GeneralResponse<ConvergePageItem>> getConvergePage(@Query("access_key") String accessKey,
            @Query("pn") int page, @Query("from_source") String from, @Query("context") String context,
            @Query("channel_type") int channelType);

    @GET("/x/v2/search/egg")
    ApiCall<SearchEasterEggConfig> getEasterEggs(@Query("ver") String version);
}

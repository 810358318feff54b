package com.bilibili.biligame.api.bean.gamedetail;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.api.OfficialAccountDialogue;
import com.bilibili.biligame.api.call.GiftInfosCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The game detail page's API, made by app.player.ApiServiceFactory. Written from its callers; the
 * paths and parameter names are guesses (the server is the local stand-in here).
 */
public interface GameDetailApiService {

    @GET("game/center/h5/detail/info")
    GiftInfosCall<BiligameApiResponse<GameDetailInfo>> getGameDetailInfo(@Query("game_base_id") int gameBaseId);

    @GET("game/center/h5/detail/content")
    GiftInfosCall<BiligameApiResponse<GameDetailContent>> getGameDetailContent(@Query("game_base_id") int gameBaseId);

    @GET("game/center/h5/detail/comment/summary")
    GiftInfosCall<BiligameApiResponse<GameCommentSummary>> getFiveFigures(@Query("game_base_id") int gameBaseId);

    @GET("game/center/h5/detail/comment/rank")
    GiftInfosCall<BiligameApiResponse<BiligamePage<RecommendComment>>> getCommentRankList(
            @Query("game_base_id") int gameBaseId, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/detail/comment/up")
    GiftInfosCall<BiligameApiResponse<BiligamePage<RecommendComment>>> getUpCommentList(
            @Query("game_base_id") int gameBaseId, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/detail/comment/mine")
    GiftInfosCall<BiligameApiResponse<RecommendComment>> getUserCommentById(@Query("game_base_id") int gameBaseId);

    @GET("game/center/h5/user/commented_games")
    GiftInfosCall<BiligameApiResponse<List<String>>> getCommentedGameIdList();

    @GET("game/center/h5/user/forbid_state")
    GiftInfosCall<BiligameApiResponse<Map<String, Integer>>> getForbidState();

    @GET("game/center/h5/detail/live")
    GiftInfosCall<BiligameApiResponse<BiligameLiveRoom>> getLive(
            @Query("game_base_id") int gameBaseId, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/detail/video")
    GiftInfosCall<BiligameApiResponse<BiligameVideo>> getVideo(
            @Query("game_base_id") int gameBaseId, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/detail/video/list")
    GiftInfosCall<BiligameApiResponse<List<BiligameVideoInfo>>> getVideoList(
            @Query("game_base_id") int gameBaseId, @Query("client_id") String clientId,
            @Query("size") int size, @Query("sort") int sort);

    @GET("game/center/h5/detail/official_account")
    GiftInfosCall<BiligameApiResponse<OfficialAccountDialogue>> getOfficialAccountDialogue(@Query("game_base_id") int gameBaseId);

    @GET("game/center/h5/user/official_account")
    GiftInfosCall<BiligameApiResponse<GameOfficialAccount>> getGameCenterOfficialAccount(@Query("mid") String mid);

    @GET("game/center/h5/detail/lead_flow")
    GiftInfosCall<BiligameApiResponse<HashMap<String, Integer>>> getLeadFlowConfig(
            @Query("game_base_id") int gameBaseId, @Query("game_type") int gameType);

    @GET("game/center/h5/detail/lead_flow/sources")
    GiftInfosCall<BiligameApiResponse<List<String>>> getLeadFlowSourceFromList();

    @FormUrlEncoded
    @POST("game/center/h5/detail/lead_flow/close")
    GiftInfosCall<BiligameApiResponse<JSONObject>> closeLeadFlowPopup(@Field("game_base_id") int gameBaseId);

    @GET("game/center/h5/operator/games")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getOperatorGameList(
            @Query("operator_id") String operatorId, @Query("game_base_id") String gameBaseId,
            @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/strategy/game_recommend")
    GiftInfosCall<BiligameApiResponse<List<StrategyRecommend>>> getRecommendStrategy(@Query("group_id") String groupId);

    @GET("game/center/h5/strategy/game_tags")
    GiftInfosCall<BiligameApiResponse<StrategyTagGroup>> getStrategyByGame(@Query("game_base_id") String gameBaseId);

    @GET("game/center/h5/strategy/game_pages")
    GiftInfosCall<BiligameApiResponse<StrategyPageList>> getStrategyPage(
            @Query("group_id") String groupId, @Query("tag") String tag,
            @Query("page_num") int page, @Query("page_size") int pageSize);

    @FormUrlEncoded
    @POST("game/center/h5/strategy/category/save")
    GiftInfosCall<BiligameApiResponse<JSONObject>> saveStrategyCategory(
            @Field("group_id") String groupId, @Field("category") String category);
}

package com.bilibili.biligame.api;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.bean.gamedetail.RecommendComment;
import com.bilibili.biligame.api.bean.gamedetail.SimpleGame;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.user.BiligameMessage;
import com.bilibili.biligame.api.user.BiligameSystemMessage;
import com.bilibili.biligame.api.user.FollowUser;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The game center's HTTP API, made by app.player.ApiServiceFactory. Each answer is the
 * {@link BiligameApiResponse} envelope around what its callers read. The methods are written from
 * their callers' calls; the paths and parameter names are guesses (the server is the local
 * stand-in here).
 */
public interface BiligameApiService {

    @FormUrlEncoded
    @POST("game/center/h5/book/geetest")
    GiftInfosCall<BiligameApiResponse<JSONObject>> bookWithGeeCaptcha(
            @Field("game_base_id") int bookId, @Field("challenge") String challenge,
            @Field("validate") String validate, @Field("seccode") String seccode,
            @Field("userid") String userId, @Field("source") int source,
            @Field("captcha_session") String captchaSession, @Field("buvid") String buvid,
            @Field("access_key") String accessKey);

    @FormUrlEncoded
    @POST("game/center/h5/gift/geetest")
    GiftInfosCall<BiligameApiResponse<BiligameGiftCode>> giftWithGeeCaptcha(
            @Field("gift_id") String giftId, @Field("challenge") String challenge,
            @Field("validate") String validate, @Field("seccode") String seccode,
            @Field("userid") String userId, @Field("source") int source);

    @GET("game/center/h5/gift/list")
    GiftInfosCall<BiligameApiResponse<BiligameGiftList>> getDiscoverGift(
            @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/gift/game")
    GiftInfosCall<BiligameApiResponse<BiligameGiftGameSummary>> getDiscoverGiftAll(
            @Query("game_base_id") String gameBaseId);

    @GET("game/center/h5/user/info")
    GiftInfosCall<BiligameApiResponse<BiligameInfo>> getMyInfo2();

    @GET("game/center/h5/user/notify/status")
    GiftInfosCall<BiligameApiResponse<Integer>> getNotifyStatus();

    @FormUrlEncoded
    @POST("game/center/h5/user/notify/modify")
    GiftInfosCall<BiligameApiResponse<JSONObject>> modifyNotifyStatus(@Field("status") int status);

    @GET("game/center/h5/game/download_links")
    GiftInfosCall<BiligameApiResponse<List<Map<String, String>>>> getMultiGameDownloadLinks(
            @Query("game_base_ids") String gameBaseIds);

    @FormUrlEncoded
    @POST("game/center/h5/user/played/sort")
    GiftInfosCall<BiligameApiResponse<JSONObject>> sortPlayedGame(
            @Field("type") int type, @Field("game_base_ids") String gameBaseIds);

    @FormUrlEncoded
    @POST("game/center/h5/game/report_hot")
    GiftInfosCall<BiligameApiResponse<JSONObject>> reportHotGame(@Field("game_base_id") int gameId);

    @FormUrlEncoded
    @POST("game/center/h5/game/report_played")
    GiftInfosCall<BiligameApiResponse<JSONObject>> reportPlayedGame(@Field("game_base_id") int gameId);

    @POST("game/center/h5/message/clear_point")
    GiftInfosCall<BiligameApiResponse<JSONObject>> clearMessagePoint();

    @POST("game/center/h5/message/system/clear")
    GiftInfosCall<BiligameApiResponse<JSONObject>> clearSystemMessageCount();

    @POST("game/center/h5/user/report")
    GiftInfosCall<BiligameApiResponse<JSONObject>> userReport();

    @GET("game/center/h5/game/download_link")
    GiftInfosCall<BiligameApiResponse<Map<String, String>>> getGameDownloadLinks(
            @Query("game_base_id") int gameBaseId);

    @FormUrlEncoded
    @POST("game/center/h5/game/report_gray")
    GiftInfosCall<BiligameApiResponse<JSONObject>> reportGrayInfo(
            @Field("game_base_id") int gameBaseId, @Field("gray_id") String grayId);

    @GET("game/center/h5/game/update_info")
    GiftInfosCall<BiligameApiResponse<List<BiligameUpdateGame>>> getUpdateGameInfos(
            @Query("game_base_ids") String gameBaseIds);

    @GET("game/center/h5/user/played")
    GiftInfosCall<BiligameApiResponse<List<BiligameMainGame>>> getPlayedGameList();

    @FormUrlEncoded
    @POST("game/center/h5/game/follow")
    GiftInfosCall<BiligameApiResponse<JSONObject>> modifyFollowGameStatus(
            @Field("game_base_id") int gameBaseId, @Field("type") int type);

    @GET("game/center/h5/home/rank")
    GiftInfosCall<BiligameApiResponse<List<BiligameHomeRank>>> getHomeRank();

    @GET("game/center/h5/home/ad")
    GiftInfosCall<BiligameApiResponse<BiligameHomeAd>> getHomeAd();

    @GET("game/center/h5/home/hot_games")
    GiftInfosCall<BiligameApiResponse<List<BiligameHotGame>>> getHotGames();

    @GET("game/center/h5/home/new_games")
    GiftInfosCall<BiligameApiResponse<List<BiligameHotGame>>> getHomeNewGame();

    @GET("game/center/h5/home/book")
    GiftInfosCall<BiligameApiResponse<List<BiligameBook>>> getHomeBook();

    @GET("game/center/h5/home/strategy")
    GiftInfosCall<BiligameApiResponse<List<BiligameHotStrategy>>> getHotStrategy();

    @GET("game/center/h5/home/comments")
    GiftInfosCall<BiligameApiResponse<List<BiligameHotComment>>> getHotComments();

    @GET("game/center/h5/home/small_games")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameDiscoverGame>>> getHomeSmallGameList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/home/featured")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameHomeContentElement>>> getFeaturedContent(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/home/book_notify")
    GiftInfosCall<BiligameApiResponse<BiligameBookNotifyInfo>> getBookNotifyInfo();

    @GET("game/center/h5/message/count")
    GiftInfosCall<BiligameApiResponse<List<MessageCountResponse>>> getMessageCount();

    @POST("game/center/h5/home/report")
    GiftInfosCall<BiligameApiResponse<JSONObject>> requestHomeReport();

    @GET("game/center/h5/game/hot_list")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getHotGameList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/game/new_list")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getNewGameList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/game/small_list")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameDiscoverGame>>> getSmallGameList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/game/latest_small")
    GiftInfosCall<BiligameApiResponse<List<SimpleGame>>> getLatestSmallGameList();

    @GET("game/center/h5/game/book_center")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameBook>>> getBookCenterList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/game/tag")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getGameListByTagId(@Query("tag_id") String tagId, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/game/collection")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getGameListByCollectionId(@Query("collection_id") long collectionId, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/rank/hot")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getRankHot(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/rank/order")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getRankOrder(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/rank/top")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getRankTop(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/rank/bindex")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getRankBIndex(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/discover/banner")
    GiftInfosCall<BiligameApiResponse<List<BiligameBanner>>> getDiscoverBanner();

    @GET("game/center/h5/discover/category")
    GiftInfosCall<BiligameApiResponse<List<BiligameCategory>>> getDiscoverCategory();

    @GET("game/center/h5/discover/rank")
    GiftInfosCall<BiligameApiResponse<List<BiligameDiscoverSection>>> getDiscoverRank();

    @GET("game/center/h5/discover/page")
    GiftInfosCall<BiligameApiResponse<BiligameDiscoverTotalPage>> getDiscoverTotalPage(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/discover/topic")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameDiscoverTopic>>> getTopicList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/comment/hot")
    GiftInfosCall<BiligameApiResponse<BiligamePage<RecommendComment>>> getHotCommentListPage(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/up/recommend")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameUpPlayer>>> getRecommendUpPlayerList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/up/playing")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameUpPlayingGame>>> getUpPlayingGameList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/search/hot_keywords")
    GiftInfosCall<BiligameApiResponse<List<BiligameKeyword>>> getHotKeywords();

    @GET("game/center/h5/search/game")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getSearchGameByKeyword(@Query("keyword") String keyword, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/search/game_list")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameSearchGame>>> getSearchGameListByKeyword(@Query("keyword") String keyword, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/search/relation_game_list")
    GiftInfosCall<BiligameApiResponse<List<BiligameSimpleGame>>> getRelationGameListByKeyword(@Query("keyword") String keyword);

    @GET("game/center/h5/search/gift")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameGiftGame>>> getGiftListByKeyword(@Query("keyword") String keyword);

    @GET("game/center/h5/gift/user")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameGiftGame>>> getGiftInfos(@Query("start") int start);

    @GET("game/center/h5/user/my_info")
    GiftInfosCall<BiligameApiResponse<BiligameMyInfo>> getMyInfo();

    @GET("game/center/h5/user/played_pkgs")
    GiftInfosCall<BiligameApiResponse<BiligamePkgList>> getMinePlayGameList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/user/played_games")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getMinePlayGames(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/user/booked")
    GiftInfosCall<BiligameApiResponse<List<BiligameMainGame>>> getMineBookGames();

    @GET("game/center/h5/user/purchased")
    GiftInfosCall<BiligameApiResponse<List<BiligameMainGame>>> getMinePurchasedGames();

    @GET("game/center/h5/user/follow_games")
    GiftInfosCall<BiligameApiResponse<FollowGameResult>> getFollowGameList();

    @GET("game/center/h5/user/follow_game_page")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMainGame>>> getFollowGameList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/user/followers")
    GiftInfosCall<BiligameApiResponse<BiligameVersionPage<FollowUser>>> getFollowerList(@Query("uid") long uid, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/user/followings")
    GiftInfosCall<BiligameApiResponse<BiligameVersionPage<FollowUser>>> getFollowingList(@Query("uid") long uid, @Query("page_num") int page, @Query("page_size") int pageSize);

    @FormUrlEncoded
    @POST("game/center/h5/user/follow")
    GiftInfosCall<BiligameApiResponse<JSONObject>> modifyFollowStatus(@Field("mid") long mid, @Field("action") int action, @Field("source") int source);

    @GET("game/center/h5/user/comments")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameComment>>> getUserCommentList(@Query("page_num") int page);

    @GET("game/center/h5/user/favorites")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameStrategyPage>>> getMyFavoriteList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/message/system")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameSystemMessage>>> getSystemMessageList(@Query("page_num") int page, @Query("page_size") int pageSize);

    @FormUrlEncoded
    @POST("game/center/h5/comment/delete")
    GiftInfosCall<BiligameApiResponse<JSONObject>> deleteComment(@Field("game_base_id") int gameBaseId, @Field("comment_no") String commentNo);

    @FormUrlEncoded
    @POST("game/center/h5/comment/report")
    GiftInfosCall<BiligameApiResponse<JSONObject>> commentReport(@Field("game_base_id") int gameBaseId, @Field("comment_no") String commentNo);

    @FormUrlEncoded
    @POST("game/center/h5/comment/evaluate")
    GiftInfosCall<BiligameApiResponse<JSONObject>> modifyCommentEvaluateStatus(@Field("game_base_id") int gameBaseId, @Field("comment_no") String commentNo, @Field("evaluate_status") int evaluateStatus);

    @GET("game/center/h5/attention/videos")
    GiftInfosCall<BiligameApiResponse<List<BiligameRecommendItem>>> getAttentionVideoList(@Query("size") int size, @Query("client_id") String clientId, @Query("page_type") int pageType);

    @GET("game/center/h5/attention/game_info")
    GiftInfosCall<BiligameApiResponse<BiligameGameInfo>> getPlayedGameInfo(@Query("game_base_id") int gameBaseId);

    @GET("game/center/h5/attention/video_group")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameVideo2>>> getVideoGroupList(@Query("group_id") int groupId, @Query("group_type") int groupType, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/attention/video_group_top")
    GiftInfosCall<BiligameApiResponse<BiligameVideoGroupTop>> getVideoGroupTop(@Query("group_id") int groupId, @Query("group_type") int groupType);

    @GET("game/center/h5/strategy/subscribe/pages")
    GiftInfosCall<BiligameApiResponse<BiligameStrategyTotalPage>> getStrategySubscribePages(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/strategy/subscribe/my_pages")
    GiftInfosCall<BiligameApiResponse<BiligameStrategyTotalPage>> getMyStrategySubscribePages(@Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/strategy/subscribe/games")
    GiftInfosCall<BiligameApiResponse<List<BiligameStrategyGame>>> getStrategySubscirbeGames();

    @GET("game/center/h5/strategy/subscribe/my_games")
    GiftInfosCall<BiligameApiResponse<List<BiligameStrategyGame>>> getMyStrategySubscirbeGames();

    @GET("game/center/h5/strategy/recommend")
    GiftInfosCall<BiligameApiResponse<List<BiligameRecommendStrategy>>> getRecommendStrategy();

    @GET("game/center/h5/strategy/total")
    GiftInfosCall<BiligameApiResponse<List<BiligameStrategy>>> getTotalStrategy();

    @FormUrlEncoded
    @POST("game/center/h5/strategy/subscribe")
    GiftInfosCall<BiligameApiResponse<Object>> updateSubscribeStatus(@Field("strategy_ids") String strategyIds, @Field("status") int status);

    @FormUrlEncoded
    @POST("game/center/h5/strategy/collect")
    GiftInfosCall<BiligameApiResponse<JSONObject>> collectStrategy(@Field("article_id") String articleId, @Field("type") int type);

    @POST("game/center/h5/strategy/pv")
    GiftInfosCall<BiligameApiResponse<JSONObject>> addStrategyPV();

    @FormUrlEncoded
    @POST("game/center/h5/book/captcha")
    GiftInfosCall<BiligameApiResponse<JSONObject>> bookWithImageCaptcha(@Field("game_base_id") int bookId, @Field("token") String token, @Field("code") String code, @Field("captcha_session") String captchaSession, @Field("buvid") String buvid, @Field("access_key") String accessKey);

    /** The list's games by package name: pkgs is a JSON array of package names. */
    @GET("game/center/h5/game/list_by_pkgs")
    GiftInfosCall<BiligameApiResponse<List<BiligameHotGame>>> getDownloadGameInfoList(@Query("pkgs") String pkgs);

    @GET("game/center/h5/game/guess_like")
    GiftInfosCall<BiligameApiResponse<List<BiligameMainGame>>> getGuessLikeGameList();

    @GET("game/center/h5/search/strategy")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameStrategyPage>>> getStrategyGameListByKeyword(@Query("keyword") String keyword, @Query("page_num") int page, @Query("page_size") int pageSize);

    /** A small game was started from a video (its aid, the video's aid and the game's id). */
    @FormUrlEncoded
    @POST("game/center/h5/small_game/report")
    GiftInfosCall<BiligameApiResponse<JSONObject>> reportSmall(@Field("main_aid") String mainAid, @Field("v_aid") String vAid, @Field("mp_id") String mpId);

    /** The message center's replies (type 0) or likes (type 1). */
    @GET("game/center/h5/message/comment")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMessage>>> getCommentMessageList(@Query("type") int type, @Query("page_num") int page, @Query("page_size") int pageSize);

    @GET("game/center/h5/message/notice")
    GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameMessage>>> getNoticeMessageList(@Query("page_num") int page, @Query("page_size") int pageSize);
}

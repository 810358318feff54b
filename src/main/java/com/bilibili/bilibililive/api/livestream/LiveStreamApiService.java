package com.bilibili.bilibililive.api.livestream;

import app.player.ApiCall;

import com.bilibili.bilibililive.api.entity.AddRoomBlack;
import com.bilibili.bilibililive.api.entity.AnchorTaskInfo;
import com.bilibili.bilibililive.api.entity.NorraRiaAddWish;
import com.bilibili.bilibililive.api.entity.NorraRiaGuardTopList;
import com.bilibili.bilibililive.api.entity.NorraRiaHotWish;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomDanmuConfig;
import com.bilibili.bilibililive.api.entity.NorraRiaWish;
import com.bilibili.bilibililive.api.entity.NorraRiaWishConfig;
import com.bilibili.bilibililive.api.entity.ChangeLiveStreamInfo;
import com.bilibili.bilibililive.api.entity.HistoryArea;
import com.bilibili.bilibililive.api.entity.LiveBossEntrance;
import com.bilibili.bilibililive.api.entity.LiveCallGame;
import com.bilibili.bilibililive.api.entity.LivePkBattleEntrance;
import com.bilibili.bilibililive.api.entity.LivePkBattleJoinMatch;
import com.bilibili.bilibililive.api.entity.LivePkBattlePanelEntryInfo;
import com.bilibili.bilibililive.api.entity.LivePkBattleRecordInfo;
import com.bilibili.bilibililive.api.entity.LivePkBattleSeasonInfo;
import com.bilibili.bilibililive.api.entity.LivePkBattleTaskInfo;
import com.bilibili.bilibililive.api.entity.LiveRoomFansRank;
import com.bilibili.bilibililive.api.entity.LiveRoomFeedRank;
import com.bilibili.bilibililive.api.entity.LiveRoomHistoryMsg;
import com.bilibili.bilibililive.api.entity.LiveRoomOperationRank;
import com.bilibili.bilibililive.api.entity.LiveRoomUploadCover;
import com.bilibili.bilibililive.api.entity.LiveStreamingBattleStart;
import com.bilibili.bilibililive.api.entity.LiveStreamingPkBattleInfo;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomStartLiveInfo;
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomStopLiveInfo;
import com.bilibili.bilibililive.api.entity.LiveStreamingUserCard;
import com.bilibili.bilibililive.api.entity.LiveTopicList;
import com.bilibili.bilibililive.api.entity.LuckGiftEntrance;
import com.bilibili.bilibililive.api.entity.ParentLiveArea;
import com.bilibili.bilibililive.api.entity.ShieldKeyWord;
import com.bilibili.bilibililive.api.entity.SimpleRoomInfo;
import com.bilibili.bilibililive.api.entity.UpStreamAddrInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAdminInfo;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The anchor's live API (LiveStreamApi's calls): the room, its title, area and cover, starting
 * and stopping the stream, the room's ranks, history, shield words, wishes, gifts, admins and PK
 * battles. Each answers a GeneralResponse with the bean as its data. The paths are ours: the code
 * names none.
 */
@BaseUrl("http://api.live.bilibili.com")
public interface LiveStreamApiService {
    @GET("/live/streaming/getCover")
    ApiCall<GeneralResponse<List<LiveRoomUploadCover>>> getCover(@Query("room_id") long roomId, @Query("auth") String auth);

    @GET("/live/streaming/getRoomInfo")
    ApiCall<GeneralResponse<LiveStreamingRoomInfoV2>> getRoomInfo();

    @POST("/live/streaming/createLiveRoom")
    ApiCall<GeneralResponse<SimpleRoomInfo>> createLiveRoom();

    @FormUrlEncoded
    @POST("/live/streaming/updateRoomTitle")
    ApiCall<GeneralResponse<List<Void>>> updateRoomTitle(@Field("room_id") long roomId, @Field("title") String title);

    @FormUrlEncoded
    @POST("/live/streaming/updateRoomArea")
    ApiCall<GeneralResponse<List<Void>>> updateRoomArea(@Field("room_id") long roomId, @Field("area_id") long areaId);

    @FormUrlEncoded
    @POST("/live/streaming/startLiveStreaming")
    ApiCall<GeneralResponse<LiveStreamingRoomStartLiveInfo>> startLiveStreaming(@Field("room_id") long roomId, @Field("activity_id") long activityId, @Field("platform") int platform, @Field("app_id") String appId);

    @FormUrlEncoded
    @POST("/live/streaming/stopLiveStreaming")
    ApiCall<GeneralResponse<LiveStreamingRoomStopLiveInfo>> stopLiveStreaming(@Field("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/streaming/updateProfileCover")
    ApiCall<GeneralResponse<List<Void>>> updateProfileCover(@Field("type") int type, @Field("id") long id);

    @GET("/live/streaming/getDanmakuRoomInfo")
    ApiCall<GeneralResponse<NorraRiaRoomDanmuConfig>> getDanmakuRoomInfo(@Query("room_id") long roomId);

    @GET("/live/streaming/getFansMedalRank")
    ApiCall<GeneralResponse<LiveRoomFansRank>> getFansMedalRank(@Query("room_id") long roomId, @Query("page_size") int pageSize);

    @GET("/live/streaming/getFeedRank")
    ApiCall<GeneralResponse<LiveRoomFeedRank>> getFeedRank(@Query("room_id") long roomId, @Query("page_size") int pageSize);

    @GET("/live/streaming/getOperationRank")
    ApiCall<GeneralResponse<LiveRoomOperationRank>> getOperationRank(@Query("room_id") long roomId, @Query("action_type") String actionType, @Query("app_id") String appId);

    @GET("/live/streaming/getRoomHistoryMsg")
    ApiCall<GeneralResponse<LiveRoomHistoryMsg>> getRoomHistoryMsg(@Query("room_id") long roomId);

    @GET("/live/streaming/getShieldKeyword")
    ApiCall<GeneralResponse<ShieldKeyWord>> getShieldKeyword(@Query("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/streaming/setShieldKeyword")
    ApiCall<GeneralResponse<List<String>>> setShieldKeyword(@Field("action") int action, @Field("keyword") String keyword, @Field("type") int type);

    @GET("/live/streaming/getGuardTopList")
    ApiCall<GeneralResponse<NorraRiaGuardTopList>> getGuardTopList(@Query("room_id") long roomId, @Query("top_list_size") int topListSize, @Query("ruid") int ruid);

    @GET("/live/streaming/getTopicList")
    ApiCall<GeneralResponse<LiveTopicList>> getTopicList();

    @FormUrlEncoded
    @POST("/live/streaming/checkTopic")
    ApiCall<GeneralResponse<Void>> checkTopic(@Field("topic") String topic);

    @FormUrlEncoded
    @POST("/live/streaming/addRoomBlackList")
    ApiCall<GeneralResponse<AddRoomBlack>> addRoomBlackList(@Field("room_id") long roomId, @Field("user_name") String userName, @Field("type") int type, @Field("hour") int hour);

    @GET("/live/streaming/getAreaList")
    ApiCall<GeneralResponse<List<ParentLiveArea>>> getAreaList();

    @GET("/live/streaming/getChooseArea")
    ApiCall<GeneralResponse<List<HistoryArea>>> getChooseArea(@Query("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/streaming/changeLiveStream")
    ApiCall<GeneralResponse<ChangeLiveStreamInfo>> changeLiveStream(@Field("room_id") long roomId);

    @GET("/live/streaming/getUpStreamAddr")
    ApiCall<GeneralResponse<UpStreamAddrInfo>> getUpStreamAddr(@Query("room_id") long roomId, @Query("type") String type, @Query("id") long id);

    @FormUrlEncoded
    @POST("/live/streaming/publishWish")
    ApiCall<GeneralResponse<NorraRiaAddWish>> publishWish(@Field("room_id") long roomId, @Field("duration") int duration, @Field("content") String content);

    @GET("/live/streaming/getHotWish")
    ApiCall<GeneralResponse<NorraRiaHotWish>> getHotWish();

    @GET("/live/streaming/getWishConfig")
    ApiCall<GeneralResponse<NorraRiaWishConfig>> getWishConfig();

    @FormUrlEncoded
    @POST("/live/streaming/myWishDelete")
    ApiCall<GeneralResponse<Object>> myWishDelete(@Field("user_id") long userId);

    @FormUrlEncoded
    @POST("/live/streaming/myWishFinish")
    ApiCall<GeneralResponse<Object>> myWishFinish(@Field("user_id") long userId);

    @GET("/live/streaming/getMyWishBottleList")
    ApiCall<GeneralResponse<NorraRiaWish>> getMyWishBottleList();

    @GET("/live/streaming/getGiftConfig")
    ApiCall<GeneralResponse<NorraRiaGiftConfigV4>> getGiftConfig(@Query("room_id") long roomId);

    @GET("/live/streaming/getAppUserTitle")
    ApiCall<GeneralResponse<List<NorraRiaTitle>>> getAppUserTitle(@Query("app_id") String appId);

    @GET("/live/streaming/getAnchorTaskEntrance")
    ApiCall<GeneralResponse<AnchorTaskInfo>> getAnchorTaskEntrance();

    @GET("/live/streaming/getLuckGiftEntrance")
    ApiCall<GeneralResponse<LuckGiftEntrance>> getLuckGiftEntrance(@Query("room_id") long roomId);

    @GET("/live/streaming/getCallGameList")
    ApiCall<GeneralResponse<LiveCallGame>> getCallGameList();

    @GET("/live/streaming/getUserCardInfo")
    ApiCall<GeneralResponse<LiveStreamingUserCard>> getUserCardInfo(@Query("room_id") long roomId, @Query("user_id") long userId);

    @FormUrlEncoded
    @POST("/live/streaming/addRoomAdmin")
    ApiCall<GeneralResponse<NorraRiaRoomAdminInfo>> addRoomAdmin(@Field("user_id") long userId);

    @FormUrlEncoded
    @POST("/live/streaming/removeRoomAdmin")
    ApiCall<GeneralResponse<NorraRiaRoomAdminInfo>> removeRoomAdmin(@Field("user_id") long userId);

    @FormUrlEncoded
    @POST("/live/streaming/applyBattle")
    ApiCall<GeneralResponse<LiveStreamingBattleStart>> applyBattle(@Field("room_id") long roomId);

    @GET("/live/streaming/battleEntrance")
    ApiCall<GeneralResponse<LivePkBattleEntrance>> battleEntrance(@Query("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/streaming/startPkBattle")
    ApiCall<GeneralResponse<LivePkBattleJoinMatch>> startPkBattle(@Field("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/streaming/cancelPkBattle")
    ApiCall<GeneralResponse<Void>> cancelPkBattle(@Field("room_id") long roomId);

    @GET("/live/streaming/getPkBattleInfo")
    ApiCall<GeneralResponse<LiveStreamingPkBattleInfo>> getPkBattleInfo(@Query("room_id") long roomId, @Query("battle_id") long battleId, @Query("is_anchor") int isAnchor);

    @GET("/live/streaming/getPkBattlePanelInfo")
    ApiCall<GeneralResponse<LivePkBattlePanelEntryInfo>> getPkBattlePanelInfo(@Query("room_id") long roomId, @Query("battle_id") long battleId);

    @GET("/live/streaming/getPkBattleSeasonList")
    ApiCall<GeneralResponse<LivePkBattleSeasonInfo>> getPkBattleSeasonList();

    @GET("/live/streaming/getPkBattleRecord")
    ApiCall<GeneralResponse<LivePkBattleRecordInfo>> getPkBattleRecord(@Query("room_id") long roomId, @Query("season_id") long seasonId, @Query("page") int page, @Query("size") int size);

    @GET("/live/streaming/getPkBattleTask")
    ApiCall<GeneralResponse<LivePkBattleTaskInfo>> getPkBattleTask(@Query("room_id") long roomId);

    @GET("/live/streaming/getPkBattleSettlement")
    ApiCall<GeneralResponse<Void>> getPkBattleSettlement(@Query("room_id") long roomId, @Query("battle_id") long battleId);

    @GET("/live/streaming/getBossEntrance")
    ApiCall<GeneralResponse<LiveBossEntrance>> getBossEntrance(@Query("room_id") long roomId);
}

package com.bilibili.bilibililive.api.livestream;

import app.player.ApiCall;
import com.bilibili.okretro.ApiCallback;
import app.player.GeneralResponseConverter;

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
import com.bilibili.okretro.ServiceFactory;

import java.util.List;

/**
 * Facade over LiveStreamApiService. Every public method only builds the call and enqueues it, so
 * it returns at once and the result arrives later through the callback; no method here blocks or
 * returns data itself.
 */
public class LiveStreamApi {
    private LiveStreamApiService service;

    /**
     * Holder idiom: INSTANCE is built the first time getInstance runs, and JVM class
     * initialization makes that creation happen once even when several threads call it together.
     */
    private static class LiveStreamApiHolder {
        public static LiveStreamApi INSTANCE = new LiveStreamApi();
    }

    /**
     * Private so the holder's instance stays the only one; the service proxy is created here once
     * and reused by every request below.
     */
    private LiveStreamApi () {
        if (service == null) {
            service = ServiceFactory.create(LiveStreamApiService.class);
        }
    }

    /**
     * Always returns the same instance; the first call triggers holder initialization and with it
     * the service creation.
     */
    public static LiveStreamApi getInstance() {
        return LiveStreamApiHolder.INSTANCE;
    }

    // 获取直播封面
    public void fetchRoomCover(long roomId, String auth, ApiCallback<List<LiveRoomUploadCover>> callback) {
        executeRequest(service.getCover(roomId, auth), callback);
    }

    // 获取直播间信息
    public void fetchRoomInfo(ApiCallback<LiveStreamingRoomInfoV2> callback) {
        executeRequest(service.getRoomInfo(), callback);
    }

    // 申请直播间
    public void createRoom(ApiCallback<SimpleRoomInfo> roomCreate) {
        executeRequest(service.createLiveRoom(), roomCreate);
    }

    // 修改直播间标题
    public void updateRoomTitle(long roomId, String title, ApiCallback<List<Void>> callback) {
        executeRequest(service.updateRoomTitle(roomId, title), callback);
    }

    // 修改直播间分区
    public void updateRoomArea(long roomId, long areaId, ApiCallback<List<Void>> callback) {
        executeRequest(service.updateRoomArea(roomId, areaId), callback);
    }

    // 开始直播
    public void startLiveStream(long roomId, long activityId, int platform, String appId, int ctime, ApiCallback<LiveStreamingRoomStartLiveInfo> callback) {
        executeRequest(service.startLiveStreaming(roomId, activityId, platform, appId), callback);
    }


    // 结束直播
    public void stopLiveStream(long roomId, ApiCallback<LiveStreamingRoomStopLiveInfo> callback){
        executeRequest(service.stopLiveStreaming(roomId), callback);
    }

    // 修改直播封面
    public void updateProfileCover(int type,long id, ApiCallback<List<Void>> callback) {
        executeRequest(service.updateProfileCover(type, id), callback);
    }

    // 获取当前弹幕信息
    public void fetchDanmakuConfig(long roomId, ApiCallback<NorraRiaRoomDanmuConfig> callback) {
        executeRequest(service.getDanmakuRoomInfo(roomId), callback);
    }

    // 最近勋章墙
    public void fetchFansMedalRank(long roomId, ApiCallback<LiveRoomFansRank> callback) {
        // The second argument is fixed at 50 here; callers cannot choose another value.
        executeRequest(service.getFansMedalRank(roomId, 50), callback);
    }

    // 获取贡献榜接口
    public void fetchFeedRank(long roomId, ApiCallback<LiveRoomFeedRank> callback) {
        // Same fixed value of 50 as the fans medal rank above.
        executeRequest(service.getFeedRank(roomId, 50), callback);
    }

    // 获取运营榜接口
    public void fetchOperationRank(long roomId, String actionType, String appId, ApiCallback<LiveRoomOperationRank> callback) {
        executeRequest(service.getOperationRank(roomId, actionType, appId), callback);
    }

    // 获取房间历史消息
    public void fetchRoomHistoryMsg(long roomId, ApiCallback<LiveRoomHistoryMsg> callback) {
        executeRequest(service.getRoomHistoryMsg(roomId), callback);
    }

    // 获取关键词屏蔽列表
    public void fetchShieldKeyword(long roomId, ApiCallback<ShieldKeyWord> callback) {
        executeRequest(service.getShieldKeyword(roomId), callback);
    }

    // 添加关键词屏蔽
    public void setShieldKeyword(String keyword, int type, ApiCallback<List<String>> callback) {
        // The first argument is always the constant 1, and unlike the fetch above no room id is
        // passed in.
        executeRequest(service.setShieldKeyword(1, keyword, type), callback);
    }

    // 获取房间舰队
    public void fetchGuardTopList(long roomId, int topListSize, int ruid, ApiCallback<NorraRiaGuardTopList> callback) {
        executeRequest(service.getGuardTopList(roomId, topListSize, ruid), callback);
    }

    // 获取热词列表
    public void fetchTopicList(ApiCallback<LiveTopicList> callback) {
        executeRequest(service.getTopicList(), callback);
    }

    // 验证话题是否可用
    public void checkTopic(String topic, ApiCallback<Void> callback) {
        executeRequest(service.checkTopic(topic), callback);
    }

    // 禁言
    public void addRoomBlackList(long roomId, String userName, ApiCallback<AddRoomBlack> callback) {
        // The two trailing arguments are fixed at 1 and 24, so every call through this method
        // sends the same values; only the room and user name vary.
        executeRequest(service.addRoomBlackList(roomId, userName, 1, 24), callback);
    }

    // 获取直播间分区列表
    public void fetchAreaList(ApiCallback<List<ParentLiveArea>> callback) {
        executeRequest(service.getAreaList(), callback);
    }

    // 获取上一次使用的分区信息
    public void fetchChooseArea(long roomId, ApiCallback<List<HistoryArea>> callback) {
        executeRequest(service.getChooseArea(roomId), callback);
    }

    // 切换直播流
    public void changeLiveStream(long roomId, ApiCallback<ChangeLiveStreamInfo> callback) {
        executeRequest(service.changeLiveStream(roomId), callback);
    }

    // 获取推流地址
    public void fetchUpStreamAddr(long roomId, String type, long id,ApiCallback<UpStreamAddrInfo> callback) {
        executeRequest(service.getUpStreamAddr(roomId, type, id), callback);
    }

    //发送心愿
    public void publishWish(long roomId, int duration, String content, ApiCallback<NorraRiaAddWish> callback) {
        executeRequest(service.publishWish(roomId, duration, content), callback);
    }

    // 获取热门心愿
    public void fetchHotWish(ApiCallback<NorraRiaHotWish> callback) {
        executeRequest(service.getHotWish(), callback);
    }

    // 获取心愿配置
    public void fetchWishConfig(ApiCallback<NorraRiaWishConfig> callback) {
        executeRequest(service.getWishConfig(), callback);
    }

    /**
     * The callback is typed Object, so callers must cast the result to whatever type they expect.
     */
    public void deleteMyWish(long userId, ApiCallback<Object> callback) {
        executeRequest(service.myWishDelete(userId), callback);
    }

    public void finishMyWish(long userId, ApiCallback<Object> callback) {
        executeRequest(service.myWishFinish(userId), callback);
    }

    public void fetchMyWishBottleList(ApiCallback<NorraRiaWish> callback) {
        executeRequest(service.getMyWishBottleList(), callback);
    }

    public void fetchGiftConfig(long roomId, ApiCallback<NorraRiaGiftConfigV4> callback) {
        executeRequest(service.getGiftConfig(roomId), callback);
    }

    // 获取用户头衔
    public void fetchAppUserTitle(String appId, ApiCallback<List<NorraRiaTitle>> callback) {
        executeRequest(service.getAppUserTitle(appId), callback);
    }

    // 获取主播任务入口
    public void fetchAnchorTaskEntrance(ApiCallback<AnchorTaskInfo> callback) {
        executeRequest(service.getAnchorTaskEntrance(), callback);
    }

    // 获取幸运礼物入口
    public void fetchLuckGiftEntrance(long roomId, ApiCallback<LuckGiftEntrance> callback) {
        executeRequest(service.getLuckGiftEntrance(roomId), callback);
    }

    // 获取连麦游戏列表
    public void fetchCallGameList(ApiCallback<LiveCallGame> callback) {
        executeRequest(service.getCallGameList(), callback);
    }

    // 获取用户卡片信息
    public void fetchUserCardInfo(long roomId, long userId, ApiCallback<LiveStreamingUserCard> callback) {
        executeRequest(service.getUserCardInfo(roomId, userId), callback);
    }

    // 设置房管
    public void addRoomAdmin(long userId, ApiCallback<NorraRiaRoomAdminInfo> callback) {
        executeRequest(service.addRoomAdmin(userId), callback);
    }

    // 撤销房管
    public void removeRoomAdmin(long userId, ApiCallback<NorraRiaRoomAdminInfo> callback) {
        executeRequest(service.removeRoomAdmin(userId), callback);
    }

    // PK接口

    /**
     * 申请PK
     * @param roomId
     * @param callback
     */
    public void applyBattle(long roomId, ApiCallback<LiveStreamingBattleStart> callback) {
        executeRequest(service.applyBattle(roomId), callback);
    }

    /**
     * 获取PK入口信息
     * @param roomId
     * @param callback
     */
    public void fetchBattleEntrance(long roomId, ApiCallback<LivePkBattleEntrance> callback) {
        executeRequest(service.battleEntrance(roomId), callback);
    }

    /**
     * 开始PK
     * @param roomId
     * @param callback
     */
    public void startPkBattle(long roomId, ApiCallback<LivePkBattleJoinMatch> callback) {
        executeRequest(service.startPkBattle(roomId), callback);
    }


    /**
     * 取消PK
     * @param roomId
     * @param callback
     */
    public void cancelPkBattle(long roomId, ApiCallback<Void> callback) {
        executeRequest(service.cancelPkBattle(roomId), callback);
    }

    // 获取PK信息
    public void fetchPkBattleInfo(long roomId, long battleId, ApiCallback<LiveStreamingPkBattleInfo> callback) {
        // The third argument is always 1; only the room and battle ids come from the caller.
        executeRequest(service.getPkBattleInfo(roomId, battleId, 1), callback);
    }

    /**
     * 获取PK小面板信息
     * @param roomId
     * @param callback
     */
    public void fetchPkBattlePanelInfo(long roomId, long battleId, ApiCallback<LivePkBattlePanelEntryInfo> callback) {
        executeRequest(service.getPkBattlePanelInfo(roomId, battleId), callback);
    }

    public void fetchPkBattleSeasonList(ApiCallback<LivePkBattleSeasonInfo> callback) {
        executeRequest(service.getPkBattleSeasonList(), callback);
    }

    /**
     * page and size are forwarded unchanged with no range check here, so out-of-range values reach
     * the server as given.
     */
    public void fetchPkBattleRecord(long roomId, long seasonId, int page, int size, ApiCallback<LivePkBattleRecordInfo> callback) {
        executeRequest(service.getPkBattleRecord(roomId, seasonId, page, size), callback);
    }

    public void fetchPkBattleTask(long roomId, ApiCallback<LivePkBattleTaskInfo> callback) {
        executeRequest(service.getPkBattleTask(roomId), callback);
    }

    // PK结算
    public void fetchPkBattleSettlement (long roomId, long battleId, ApiCallback<Void> callback) {
        executeRequest(service.getPkBattleSettlement(roomId, battleId), callback);
    }

    /* =============================活动接口=============================*/
    public void fetchBossEntrance(long roomId, ApiCallback<LiveBossEntrance> callback) {
        executeRequest(service.getBossEntrance(roomId), callback);
    }

    /**
     * The parser must be set before enqueue so the body is converted using the call's own response
     * type. Nothing ties T to that type at compile time: a callback declared with a different T
     * still compiles, and the mismatch only shows at runtime.
     */
    private <T> void executeRequest(ApiCall call, ApiCallback<T> callback) {
        call.setParser(new GeneralResponseConverter(call.getResponseType())).enqueue(callback);
    }
}

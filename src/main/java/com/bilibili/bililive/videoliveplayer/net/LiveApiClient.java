/*
 * Wraps one generated HTTP service interface in a lazily created, shared client that sends each
 * request asynchronously. Callers get the client from getInstance, which builds it once, so every
 * request uses the same apiService made by ServiceFactory. Each public method passes its arguments
 * to the matching service method. Some arguments are reordered or padded with fixed values such as
 * Build.MODEL, literal codes or a fixed address. The resulting ApiCall goes to a private helper
 * that may attach a GeneralResponseConverter or GeneralResponseConverter2 parser and then enqueues
 * it. A few calls are enqueued with no parser set here, sendDanmaku hands its call back to the
 * caller, and getDensityName is a standalone static helper that makes no request.
 */
package com.bilibili.bililive.videoliveplayer.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.player.ApiCall;
import app.player.BiliApiCallback;
import app.player.NorraRiaGiftCallback;
import app.player.GeneralResponseConverter;
import app.player.LiveApiCallback;
import app.player.GeneralResponseConverter2;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaActivityLOLMatchInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaActivityReceiveInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAllBeats;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaArea;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryList;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryTag;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttention;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionClose;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAttentionConfig;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAward;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAwardList;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBannerItem;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBarrageSetting;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleHistoryRank;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBattleInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBuyGoldInit;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaCenterTitleData;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaCheckFansMedalGain;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDanmuConfigV3;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaDiscountGift;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaFavTag;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaFightStatus;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGiftRank;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardLotteryResult;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardNotice;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHeartBeatEnterRoom;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHeartBeatInRoom;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHistoryItem;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaJoinStormBeats;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaLplContent;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaMasterSearchResult;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaMyMedals;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayGold;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayLiveInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayLiveValidate;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayRecord;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPkTimeStamp;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPreReourceInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaQuickPay;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaReceiveGift;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRechargeTips;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRecommendListV2;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRelation;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRenewCardInBox;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRenewCardLog;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRenewTitleList;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRhythmData;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAdminInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAnnounceInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAttention;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomBasicInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomDanmuConfig;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomFansFight;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomFansRank;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomHistoryMsg;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomInit;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomMedal;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSearchResult;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSendDaily;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSilentPeriodInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSilentUser;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSilverAward;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaStreamRoomInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTeenagersHomePage;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTipOffReason;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleCombineResult;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleMaterial;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpCard;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpHonorWallInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpMedalInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpVideoItem;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUseRenewCard;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserCard;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserExtraInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserTitleDetailData;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2;
import com.bilibili.norraria.videoliveplayer.net.beans.BliLiveBannedInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.HeroTag;
import com.bilibili.norraria.videoliveplayer.net.beans.LiveGuardRenew;
import com.bilibili.norraria.videoliveplayer.net.beans.LiveKvConfigInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.WishBottleUserSide;
import com.bilibili.norraria.videoliveplayer.net.beans.capsule.BiliLiveCapsuleUserInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.lotteryinfo.LiveRoomLotteryInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomPkInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRankInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRoundVideoInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomSkinInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomStudioInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.socketconfig.NorraRiaSocketConfig;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveRoomUserInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveUserMedalInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveWallet;
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveHasGuard;
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveLuckGiftText;
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLivePackageData;
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRechargeStatusData;
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift;
import com.bilibili.norraria.videoliveplayer.net.beans.guard.BiliLiveGuardTopList;
import com.bilibili.norraria.videoliveplayer.net.beans.livecenter.BiliLiveCenterUserSeeds;
import com.bilibili.norraria.videoliveplayer.net.beans.livecenter.RedAlarm;
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryResult;
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaPKLotteryResult;
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveActivityRank;
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMedalRank;
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMobileRank;
import com.bilibili.norraria.videoliveplayer.net.beans.title.NorraRiaUname;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKSettleEntity;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.beans.BiliLiveRoomVoiceJoinList;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.beans.VoiceJoinApplyCheck;
import com.bilibili.norraria.videoliveplayer.watchtime.LiveWatchTimeBody;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Single entry point for the live-room HTTP endpoints. Each public method builds a call from
 * NorraRiaApiV2Service and enqueues it through one of the helpers below. The helpers differ only
 * in the response parser they attach and the callback type they accept. Results arrive
 * asynchronously through the callback, and no method here returns the response body.
 */
public class LiveApiClient {
   /**
    * Set on the first getInstance call and returned by every later call. The constructor is
    * private, so this class creates no other instance.
    */
   private static LiveApiClient instance;

   /**
    * Every request method below builds its ApiCall from this one service object, so all requests
    * share whatever configuration ServiceFactory gave it.
    */
   private NorraRiaApiV2Service apiService;

   /**
    * Builds the client on the first call and returns the stored object afterwards, so the service
    * proxy is created once and shared by all callers.
    */
   public static LiveApiClient getInstance() {
      if (instance == null) {
         instance = new LiveApiClient();
      }
      return instance;
   }

   /**
    * Private, so instances come only from getInstance. The service proxy is created here once and
    * never replaced.
    */
   private LiveApiClient() {
      this.apiService = ServiceFactory.createService(NorraRiaApiV2Service.class);
   }

   /**
    * Enqueues the call exactly as given, with no parser attached in this class. Only
    * getLiveRecommend goes through this path.
    */
   @Deprecated
   private <T> void executeRequest(ApiCall<GeneralResponse<T>> call, ApiCallback<T> callback) {
      call.enqueue(callback);
   }

   /**
    * Most endpoints use this helper. The GeneralResponseConverter is built from the call's own
    * response type, so the ApiCallback receives the unwrapped T rather than the GeneralResponse
    * envelope.
    */
   private <T> void executeWrapped(ApiCall<GeneralResponse<T>> call, ApiCallback<T> callback) {
      // setParser returns the call, so the parser is in place before enqueue starts and applies to
      // this request's response.
      call.setParser(new GeneralResponseConverter(call.getResponseType())).enqueue(callback);
   }

   /**
    * Same shape as executeWrapped, but it parses with GeneralResponseConverter2 and reports to a
    * BiliApiCallback.
    */
   private <T> void executeWithListener(ApiCall<GeneralResponse<T>> call, BiliApiCallback<T> listener) {
      call.setParser(new GeneralResponseConverter2(call.getResponseType())).enqueue(listener);
   }

   /**
    * Works like executeWrapped but with GeneralResponseConverter2 and a LiveApiCallback. After
    * enqueueing it returns the same call object, which is how sendDanmaku hands its caller a
    * reference to the request in flight.
    */
   private <T> ApiCall<GeneralResponse<T>> executeAndReturn(ApiCall<GeneralResponse<T>> call, LiveApiCallback<T> callback) {
      call.setParser(new GeneralResponseConverter2(call.getResponseType())).enqueue(callback);
      return call;
   }

   /**
    * Public pass-through for callers that already hold an ApiCall. It sets no parser, so parsing
    * depends only on how that call was built.
    */
   public <T> void execute(ApiCall<GeneralResponse<T>> call, LiveApiCallback<T> callback) {
      call.enqueue(callback);
   }

   /**
    * Accepts an untyped ApiCall, parses it with GeneralResponseConverter2 and reports to a
    * NorraRiaGiftCallback. Only sendGift and sendBags use it.
    */
   private void executeRaw(ApiCall call, NorraRiaGiftCallback giftCallback) {
      call.setParser(new GeneralResponseConverter2(call.getResponseType())).enqueue(giftCallback);
   }

   /**
    * parentId is sent as a string. The reply is unwrapped to a list of areas.
    */
   public void getLiveAreas(String parentId, ApiCallback<List<NorraRiaArea>> callback) {
      executeWrapped(this.apiService.getLiveAreas(parentId), callback);
   }

   public void getAppUserTitles(String uid, ApiCallback<List<NorraRiaTitle>> callback) {
      executeWrapped(this.apiService.getAppUserTitle(uid), callback);
   }

   /**
    * ruid and anchor_id are both forwarded in that order and not checked here.
    */
   public void getAnnounceInfo(long ruid, long anchor_id, ApiCallback<NorraRiaRoomAnnounceInfo> callback) {
      executeWrapped(this.apiService.getAnnounceInfo(ruid, anchor_id), callback);
   }

   /**
    * The result is typed as Object, so the callback gets the unwrapped data with no bean type.
    * Callers mostly need only the success or failure signal.
    */
   public void updateAnnounceInfo(long ruid, long roomId, String content, ApiCallback<Object> callback) {
      executeWrapped(this.apiService.updateAnnounceInfo(ruid, roomId, content), callback);
   }

   public void getUserSeeds(ApiCallback<NorraRiaUserSeed> callback) {
      executeWrapped(this.apiService.getUserSeeds(), callback);
   }

   /**
    * Reaches a separate service method from getUserSeeds and delivers a different bean,
    * BiliLiveCenterUserSeeds, so the two are not interchangeable.
    */
   public void getUserSeeds2(ApiCallback<BiliLiveCenterUserSeeds> callback) {
      executeWrapped(this.apiService.getUserSeeds2(), callback);
   }

   public void getLiveHistoryList(int page, int pageSize, ApiCallback<List<NorraRiaHistoryItem>> callback) {
      // Build.MODEL is added as the third argument, so the device model string goes out with every
      // history page request.
      executeWrapped(this.apiService.getLiveHistoryList(page, pageSize, Build.MODEL), callback);
   }

   public void getRelativeRecommend(long roomId, int parent_area_id, int areaId, int areaV2Id, ApiCallback<ArrayList<NorraRiaHomePage.Card>> callback) {
      // The service expects the device model between areaId and areaV2Id. Build.MODEL is placed
      // fourth and areaV2Id moves to last, and this order must match the service signature.
      executeWrapped(this.apiService.getRelativeRecommend(roomId, parent_area_id, areaId, Build.MODEL, areaV2Id), callback);
   }

   /**
    * The SearchRequest object is forwarded unchanged, so every search criterion comes from req.
    */
   public void searchLive(NorraRiaApiV2Service.SearchRequest req, ApiCallback<NorraRiaSearchResult> callback) {
      executeWrapped(this.apiService.search(req), callback);
   }

   public void searchMaster(int type, String keyword, int page, int pageSize, ApiCallback<NorraRiaMasterSearchResult> callback) {
      // Always sends the fixed sort key "totalrank". Callers control only type, keyword and
      // paging.
      executeWrapped(this.apiService.searchMaster(type, keyword, page, pageSize, "totalrank"), callback);
   }

   /**
    * The reply type is a list of Void, so a successful result carries no usable payload.
    */
   public void wearMedal(int mMedalId, ApiCallback<List<Void>> callback) {
      executeWrapped(this.apiService.wearMedal(mMedalId), callback);
   }

   public void cancelMedal(ApiCallback<List<Void>> canelMedalCallback) {
      executeWrapped(this.apiService.cancelMedal(), canelMedalCallback);
   }

   /**
    * medals is one string sent as is. Any joining of several ids must happen before this call.
    */
   public void deleteMedals(String medals, ApiCallback<List<Void>> callback) {
      executeWrapped(this.apiService.deleteMedals(medals), callback);
   }

   public void getUserTitleList(ApiCallback<NorraRiaCenterTitleData> callback) {
      executeWrapped(this.apiService.getUserTitleList(), callback);
   }

   public void wearTitle(String id, ApiCallback<List<Void>> callback) {
      executeWrapped(this.apiService.wearTitle(id), callback);
   }

   public void cancelTitle(ApiCallback<List<Void>> canelTitleCallback) {
      executeWrapped(this.apiService.cancelTitle(), canelTitleCallback);
   }

   public void getTitleDetail(String id, ApiCallback<NorraRiaUserTitleDetailData> callback) {
      executeWrapped(this.apiService.getTitleDetail(id), callback);
   }

   public void getTitleMaterials(long id, ApiCallback<List<NorraRiaTitleMaterial>> callback) {
      executeWrapped(this.apiService.getTitleMaterials(id), callback);
   }

   /**
    * titleId, materialId and place are forwarded in the order given.
    */
   public void combineTitle(int titleId, int materialId, String place, ApiCallback<NorraRiaTitleCombineResult> callback) {
      executeWrapped(this.apiService.combineTitle(titleId, materialId, place), callback);
   }

   public void getAwardList(int page, ApiCallback<NorraRiaAwardList> pcallback) {
      executeWrapped(this.apiService.getAwardList(page), pcallback);
   }

   /**
    * Same endpoint family as getSeaAwardsByUid, but this one looks up by room id. Both pass type
    * first.
    */
   public void getSeaAwardsByRoomId(int type, long roomId, ApiCallback<NorraRiaAward> callback) {
      executeWrapped(this.apiService.getSeaAwardsInfoByRoomId(type, roomId), callback);
   }

   public void getSeaAwardsByUid(int type, long id, ApiCallback<NorraRiaAward> callback) {
      executeWrapped(this.apiService.getSeaAwardsInfoByUid(type, id), callback);
   }

   /**
    * params is a raw Map forwarded as is. No keys are added or checked here.
    */
   public void uploadAwardsInfo(Map params, ApiCallback<Void> callback) {
      executeWrapped(this.apiService.uploadAwardsInfo(params), callback);
   }

   public void getBuyGoldInit(ApiCallback<NorraRiaBuyGoldInit> callback) {
      executeWrapped(this.apiService.buyGoldInit(), callback);
   }

   /**
    * The gold amount goes straight to the service with no range check in this class.
    */
   public void quickPay(long gold, ApiCallback<NorraRiaQuickPay> callback) {
      executeWrapped(this.apiService.quickPay(gold), callback);
   }

   public void payBuyGold(long goldId, ApiCallback<NorraRiaPayGold> callback) {
      executeWrapped(this.apiService.payBuyGold(goldId), callback);
   }

   /**
    * Both ids go through unchanged, uid first and ruid second.
    */
   public void getWearedMedal(long uid, long ruid, ApiCallback<BiliLiveUserMedalInfo> callback) {
      executeWrapped(this.apiService.getWearedMedal(uid, ruid), callback);
   }

   public void getMyMedals(long uid, ApiCallback<NorraRiaMyMedals> callback) {
      executeWrapped(this.apiService.getMyMedals(uid), callback);
   }

   public void changeGuardNotice(long roomId, ApiCallback<NorraRiaGuardNotice> callback) {
      executeWrapped(this.apiService.changeGuardNotice(roomId), callback);
   }

   public void getRhythmDanmuList(ApiCallback<NorraRiaRhythmData> callback) {
      executeWrapped(this.apiService.getRhythmDanmuList(), callback);
   }

   /**
    * viewStatus is passed as an int with no validation here.
    */
   public void setVipViewStatus(int viewStatus, ApiCallback<List<Void>> callback) {
      executeWrapped(this.apiService.setVipViewStatus(viewStatus), callback);
   }

   /**
    * roomId and roomUid are strings here, while most room methods take long ids.
    */
   public void submitRhythmDanmu(String roomId, String roomUid, ApiCallback<NorraRiaRhythmData> callback) {
      executeWrapped(this.apiService.submitRhythmDanmu(roomId, roomUid), callback);
   }

   /**
    * Sends a fixed 0 after areaId, a fixed 1 after page, and Build.MODEL before pageSize2. For
    * example, getAreaRoomList(5, 9, "online", 20, 1, 30, cb) becomes the service arguments (5, 0,
    * 9, "online", 20, 1, 1, model, 30).
    */
   public void getAreaRoomList(long areaId, long roomId, String sortType, int pageSize, int page, int pageSize2, ApiCallback<NorraRiaAreaPage> callback) {
      executeWrapped(this.apiService.getAreaRoomList(areaId, 0, roomId, sortType, pageSize, page, 1, Build.MODEL, pageSize2), callback);
   }

   /**
    * Build.MODEL goes between parentId and newPageSize. The other eight arguments keep the order
    * they are given in.
    */
   public void getCategoryList(long areaId, long areaV2Id, long categoryId, String sortType, int pageSize, int page, int parentId, int newPageSize, ApiCallback<NorraRiaAreaCategoryList> callback) {
      executeWrapped(this.apiService.getCategoryList(areaId, areaV2Id, categoryId, sortType, pageSize, page, parentId, Build.MODEL, newPageSize), callback);
   }

   public void getCategoryTags(long areaId, long areaV2Id, ApiCallback<NorraRiaAreaCategoryTag> callback) {
      executeWrapped(this.apiService.getCategoryTags(areaId, areaV2Id), callback);
   }

   /**
    * All eight arguments are forwarded in the given order, with no device model or fixed value
    * added.
    */
   public void getTeenRoomList(String parentArea, int pageSize, int page, String areaId, String sortType, String acceptQuality, int deviceType, String selectStatus, ApiCallback<NorraRiaTeenagersHomePage> callback) {
      executeWrapped(this.apiService.getTeenRoomList(parentArea, pageSize, page, areaId, sortType, acceptQuality, deviceType, selectStatus), callback);
   }

   @Deprecated
   public void getRoomList(long areaId, long roomId, String sortType, int pageSize, int page, ApiCallback<List<NorraRiaV2>> callback) {
      executeWrapped(this.apiService.getRoomList(areaId, 0, roomId, sortType, pageSize, page), callback);
   }

   public void getHeroList(long ruid, ApiCallback<HeroTag> callback) {
      executeWrapped(this.apiService.getHeroList(ruid), callback);
   }

   /**
    * No callback is supplied, so the caller gets no result or error from saving the choice.
    */
   public void saveMyHero(long ruid, long hero) {
      executeWrapped(this.apiService.saveMyHero(ruid, hero), null);
   }

   public void getAllAreaList(ApiCallback<List<NorraRiaNewArea>> callback) {
      // Always sends the fixed values 0, 2 and 1, so callers cannot change them.
      executeWrapped(this.apiService.getAllAreaList(0, 2, 1), callback);
   }

   public void getAreaListByParentId(long parentAreaId, int pageSize, ApiCallback<List<NorraRiaNewArea.SubArea>> callback) {
      // A fixed 2 sits between parentAreaId and pageSize.
      executeWrapped(this.apiService.getAreaListByParentId(parentAreaId, 2, pageSize), callback);
   }

   public void getRecommendAreaList(ApiCallback<List<NorraRiaNewArea.SubArea>> callback) {
      executeWrapped(this.apiService.getRecommendAreaList(), callback);
   }

   public void followUp(long ruid, ApiCallback<List<Void>> callback) {
      // Follow and unfollow both send the target uid with the same fixed 36, so only the service
      // method differs.
      executeWrapped(this.apiService.followUp(ruid, 36), callback);
   }

   public void unFollowUp(long ruid, ApiCallback<List<Void>> callback) {
      executeWrapped(this.apiService.unFollowUp(ruid, 36), callback);
   }

   public void getRoomOperationRank(long ruid, long parentAreaId, long areaId, long roomId, ApiCallback<NorraRiaRoomRankInfo> callback) {
      // The four ids are forwarded as ruid, parentAreaId, areaId, roomId, matching the parameter
      // order here.
      executeWrapped(this.apiService.getRoomOperationRank(ruid, parentAreaId, areaId, roomId), callback);
   }

   public void getRoomInitInfo(long roomId, ApiCallback<NorraRiaRoomInit> callback) {
      executeWrapped(this.apiService.getRoomInitInfo(roomId), callback);
   }

   public void getRoomBannedInfo(long roomId, ApiCallback<BliLiveBannedInfo> callback) {
      executeWrapped(this.apiService.getRoomBannedInfo(roomId), callback);
   }

   public void getRoomBasicInfo(long roomId, String quality, ApiCallback<NorraRiaRoomBasicInfo> callback) {
      // quality is passed as a string and is not parsed here.
      executeWrapped(this.apiService.getRoomBasicInfo(roomId, quality), callback);
   }

   public void getPkBasicInfo(long roomId, int parentAreaId, ApiCallback<NorraRiaRoomPkInfo> callback) {
      executeWrapped(this.apiService.getPkBasicInfo(roomId, parentAreaId), callback);
   }

   public void getPkSettleResult(long roomId, int pkStatus, long pkId, ApiCallback<PKSettleEntity> callback) {
      // pkStatus and pkId are forwarded unchanged after roomId.
      executeWrapped(this.apiService.getPkSettleResult(roomId, pkStatus, pkId), callback);
   }

   public void getPkTimeStamp(long roomId, String tls_sdk_version, String tls_id, ApiCallback<NorraRiaPkTimeStamp> callback) {
      // The two string values are forwarded as given after roomId.
      executeWrapped(this.apiService.getPkTimeStamp(roomId, tls_sdk_version, tls_id), callback);
   }

   public void getRoomDanmuConfig(long roomId, ApiCallback<NorraRiaRoomDanmuConfig> callback) {
      // The public name has no version, but it calls the V2 service method.
      executeWrapped(this.apiService.getRoomDanmuConfigV2(roomId), callback);
   }

   public void getRoomSocketConfig(long mRoomId, ApiCallback<NorraRiaSocketConfig> callback) {
      // It calls the V3 service method.
      executeWrapped(this.apiService.getRoomSocketConfigV3(mRoomId), callback);
   }

   public void getRoomBannerInfo(long roomId, long uid, long parentAreaId, long areaId, ApiCallback<NorraRiaRoomBanner> callback) {
      // The four ids are forwarded in the order given.
      executeWrapped(this.apiService.getRoomBannerInfo(roomId, uid, parentAreaId, areaId), callback);
   }

   public void getStreamRoomInfo(long roomId, ApiCallback<NorraRiaStreamRoomInfo> callback) {
      executeWrapped(this.apiService.getStreamRoomInfo(roomId), callback);
   }

   public void joinStormBeatsGift(String id, ApiCallback<NorraRiaJoinStormBeats> callback) {
      executeWrapped(this.apiService.joinStormBeatsGift(id), callback);
   }

   public void getBarrageSetting(long mRoomId, ApiCallback<NorraRiaBarrageSetting> callback) {
      executeWrapped(this.apiService.getBarrageSetting(mRoomId), callback);
   }

   public void setBarrageSetting(Map<String, String> params, ApiCallback<NorraRiaV2> callback) {
      // The String-to-String map is forwarded as is, and the reply is parsed as NorraRiaV2.
      executeWrapped(this.apiService.setBarrageSetting(params), callback);
   }

   public void getRoundPlayVideo(long roomId, ApiCallback<NorraRiaRoomRoundVideoInfo> callback) {
      executeWrapped(this.apiService.getRoundPlayVideo(roomId), callback);
   }

   /**
    * The service takes these values in a different order: beatStormContentId, giftId, gitfNum,
    * roomId, uid, name, ruid, coinType, giftType, the fixed "live", bs, price, beatStormGiftNum,
    * beatStormContentIdInner, beatLeftTime, the client id, biz_id, sign. New arguments must be
    * placed by that service order.
    */
   public void sendGift(long roomId, long uid, long giftId, long gitfNum, long ruid, String name, int giftType, String coinType,
                        String bs,
                        String price,
                        int beatStormGiftNum,
                        long beatStormContentId,
                        long beatStormContentIdInner,
                        String beatLeftTime,
                        String biz_id, String sign, NorraRiaGiftCallback giftCallback) {
      // The client id is fetched from ClientIdHelper with the application context each time a gift
      // is sent, not cached in this class.
      String bId = ClientIdHelper.getClientId(BiliContext.getApplication());
      // Goes through executeRaw so the outcome reaches a NorraRiaGiftCallback instead of an
      // ApiCallback.
      executeRaw(this.apiService.sendGift(beatStormContentId, giftId, gitfNum, roomId, uid, name, ruid, coinType, giftType, "live", bs, price, beatStormGiftNum, beatStormContentIdInner, beatLeftTime, bId, biz_id, sign), giftCallback);
   }

   public void getUserOnlineHeart(long roomId, String parentArea, ApiCallback<NorraRiaActivityReceiveInfo> callback) {
      executeWrapped(this.apiService.getUserOnlineHeart(roomId, parentArea), callback);
   }

   /**
    * The service order is roomId, uid, giftId, giftNum, num, anchor_id, ruid, the name slot,
    * coin_type, the fixed "live", bs, price, bsGiftId, client id, biz_id, beatLeftTime.
    */
   public void sendBags(long giftNum, int num, long uid, long giftId, long ruid, long area_parent_id, long anchor_id, String coin_type,
                        String bs, String price, int bsGiftId, long roomId, String biz_id, String
                                beatLeftTime, NorraRiaGiftCallback giftCallback) {
      // The client id is looked up the same way as in sendGift, on each call.
      String bId = ClientIdHelper.getClientId(BiliContext.getApplication());
      // the user name argument is always sent empty
      executeRaw(this.apiService.sendBags(roomId, uid, giftId, giftNum, num, anchor_id, ruid, null, coin_type, "live", bs, price, bsGiftId, bId, biz_id, beatLeftTime), giftCallback);
   }

   public void getReceiveBags(ApiCallback<List<NorraRiaReceiveGift>> callback) {
      executeWrapped(this.apiService.getReceiveBags(), callback);
   }

   public void getRelation(long mCurrentRoomId, ApiCallback<NorraRiaRelation> callback) {
      // The service call is enqueued directly, skipping every helper, so no parser is attached in
      // this class.
      this.apiService.getRelation(mCurrentRoomId).enqueue(callback);
   }

   public void getDanmuConfigV3(long roomId, ApiCallback<NorraRiaDanmuConfigV3> callback) {
      executeWrapped(this.apiService.getDanmuConfigV3(roomId), callback);
   }

   public void getPlayerBag(long roomId, ApiCallback<BiliLivePackageData> callback) {
      executeWrapped(this.apiService.getPlayerBag(roomId), callback);
   }

   public void getAppRoomAllBeats(ApiCallback<NorraRiaAllBeats> callback) {
      executeWrapped(this.apiService.getAppRoomAllBeats(), callback);
   }

   public void getFreeSilverAward(long taskId, long newtaskId, ApiCallback<NorraRiaSilverAward> callback) {
      // taskId and newtaskId are both forwarded, in that order.
      executeWrapped(this.apiService.getFreeSilverAward(taskId, newtaskId), callback);
   }

   public void getFreeSilverCurrentTask(ApiCallback<LiveRoomLotteryInfo.SilverBox> callback) {
      executeWrapped(this.apiService.getFreeSilverCurrentTask(), callback);
   }

   public void getMobileTabRanks(long areaId, long areaV2Id, int rankType, String ruid, ApiCallback<BiliLiveMobileRank> callback) {
      // ruid is a string here, unlike the long ruid most other methods take.
      executeWrapped(this.apiService.getMobileTabRanks(areaId, areaV2Id, rankType, ruid), callback);
   }

   public void getMobileMedalRank(long areaId, long areaV2Id, int medalId, ApiCallback<BiliLiveMedalRank> callback) {
      executeWrapped(this.apiService.getMobileMedalRank(areaId, areaV2Id, medalId), callback);
   }

   public void getMobileActivityRank(long areaId, long areaV2Id, String activityId, int rankType, String ruid, ApiCallback<BiliLiveActivityRank> callback) {
      // activityId goes third, before rankType and ruid.
      executeWrapped(this.apiService.getMobileActivityRank(areaId, areaV2Id, activityId, rankType, ruid), callback);
   }

   public void getLiveRoomUpInfo(long ruid, ApiCallback<NorraRiaUpInfo> callback) {
      executeWrapped(this.apiService.getLiveRoomUpInfo(ruid), callback);
   }

   public void getUpVideoCount(long ruid, ApiCallback<NorraRiaUpVideoItem.VideoCount> callback) {
      executeWrapped(this.apiService.getUpVideoCount(ruid), callback);
   }

   public void getUpVideos(long ruid, int page, int pageSize, ApiCallback<List<NorraRiaUpVideoItem>> callback) {
      // Paging values go to the service as given, with no bounds applied here.
      executeWrapped(this.apiService.getUpVideos(ruid, page, pageSize), callback);
   }

   public void getRoomHistoryMsg(long roomId, ApiCallback<NorraRiaRoomHistoryMsg> callback) {
      executeWrapped(this.apiService.getRoomHistoryMsg(roomId), callback);
   }

   public void getSendDaily(ApiCallback<NorraRiaSendDaily> callback) {
      executeWrapped(this.apiService.getSendDaily(), callback);
   }

   public void isRoomFighting(long ruid, ApiCallback<NorraRiaFightStatus> callback) {
      executeWrapped(this.apiService.isRoomFighting(ruid), callback);
   }

   public void getRoomFansRank(long ruid, ApiCallback<List<NorraRiaRoomFansRank>> callback) {
      executeWrapped(this.apiService.getRoomFansRank(ruid), callback);
   }

   public void getRoomFightRank(long ruid, ApiCallback<NorraRiaRoomFansFight> callback) {
      executeWrapped(this.apiService.getRoomFightRank(ruid), callback);
   }

   public void getMedalInfo(long ruid, ApiCallback<NorraRiaUpMedalInfo> callback) {
      // getMedalInfo, setFansMedal and renameMedal each append a fixed 1 after their own
      // arguments.
      executeWrapped(this.apiService.getMedalInfo(ruid, 1), callback);
   }

   public void setFansMedal(long ruid, String medal, ApiCallback<Void> callback) {
      executeWrapped(this.apiService.setFansMedal(ruid, medal, 1), callback);
   }

   public void renameMedal(long ruid, String medal, ApiCallback<Void> callback) {
      executeWrapped(this.apiService.renameMedal(ruid, medal, 1), callback);
   }

   public void getFansMedalGain(long medalId, String medal, ApiCallback<List<NorraRiaCheckFansMedalGain>> callback) {
      // medalId and the medal string are both sent.
      executeWrapped(this.apiService.getFansMedalGain(medalId, medal), callback);
   }

   public void getHonorWallInfo(long ruid, ApiCallback<List<NorraRiaUpHonorWallInfo>> callback) {
      executeWrapped(this.apiService.getHonorWallInfo(ruid), callback);
   }

   public void closeGovernorShow(long ruid, long targetId, ApiCallback<Object> callback) {
      // A fixed 0 is appended after targetId.
      executeWrapped(this.apiService.closeGovernorShow(ruid, targetId, 0), callback);
   }

   public void getGiftConfig(long areaId, long areaV2Id, long areaV2ParentId, ApiCallback<NorraRiaGiftConfigV4> callback) {
      // The three area ids are forwarded in the order given.
      executeWrapped(this.apiService.getGiftConfig(areaId, areaV2Id, areaV2ParentId), callback);
   }

   public void getRoomGiftList(long roomId, long parentId, long areaId, ApiCallback<BiliLiveRoomGift> callback) {
      // It calls the V3 gift list service method with roomId, parentId, areaId.
      executeWrapped(this.apiService.getRoomGiftListV3(roomId, parentId, areaId), callback);
   }

   /**
    * This is the only public request method that returns its call. The reply is parsed with
    * GeneralResponseConverter2 and delivered to a LiveApiCallback.
    */
   public ApiCall<GeneralResponse<String>> sendDanmaku(Map<String, String> params, LiveApiCallback<String> callback) {
      return executeAndReturn(this.apiService.sendDanmaku(params), callback);
   }

   public void getFavTag(ApiCallback<NorraRiaFavTag> callback) {
      executeWrapped(this.apiService.getFavTag(), callback);
   }

   public void setFavTag(String uids, ApiCallback<Object> callback) {
      // uids is one string. Any joining of several uids must happen before this call.
      executeWrapped(this.apiService.setFavTag(uids), callback);
   }

   public void getWishBottleList(long roomId, ApiCallback<WishBottleUserSide> callback) {
      executeWrapped(this.apiService.getWishBottleList(roomId), callback);
   }

   public void joinGuardLottery(long roomId, int ruid, ApiCallback<NorraRiaGuardLotteryResult> callback) {
      // The fixed type "guard" is inserted between roomId and ruid. ruid is an int here, unlike
      // most methods that take long.
      executeWrapped(this.apiService.joinGuardLottery(roomId, "guard", ruid), callback);
   }

   public void getDiscountGiftList(long roomId, long ruid, long giftId, long num, ApiCallback<NorraRiaDiscountGift> callback) {
      // giftId and num are forwarded after the room and anchor ids.
      executeWrapped(this.apiService.getDiscountGiftList(roomId, ruid, giftId, num), callback);
   }

   public void getLiveHomePage(int platform, int mobiApp, String networkInfo, int pageLimit, ApiCallback<NorraRiaHomePage> callback) {
      // Build.MODEL is placed fourth, before pageLimit, and the other arguments keep their order.
      executeWrapped(this.apiService.getLiveHomePageData(platform, mobiApp, networkInfo, Build.MODEL, pageLimit), callback);
   }

   public void refreshModuleRooms(int moduleId, String attentionIds, int page, int quality, ApiCallback<NorraRiaHomePage.ModuleRooms> callback) {
      // attentionIds is passed as one string together with page and quality.
      executeWrapped(this.apiService.refreshModuleRooms(moduleId, attentionIds, page, quality), callback);
   }

   public void getLiveHomeModuleData(int moduleId, String areaId, int moduleType, int limit, ApiCallback<NorraRiaHomePage.ModuleRooms> callback) {
      // Build.MODEL is placed before limit, after moduleType.
      executeWrapped(this.apiService.getLiveHomeModuleData(moduleId, areaId, moduleType, Build.MODEL, limit), callback);
   }

   /**
    * The callback is a raw ApiCallback, so the type argument is not fixed at compile time.
    */
   public void subscribeActivity(int type, int id, ApiCallback callback) {
      executeWrapped(this.apiService.subscribeActivity(type, id), callback);
   }

   public void getUnLiveRooms(int page, int pageSize, ApiCallback<NorraRiaAttentionClose> callback) {
      executeWrapped(this.apiService.getUnLiveRooms(page, pageSize), callback);
   }

   public void getAttentionList(int page, int pageSize, int type, ApiCallback<NorraRiaAttention> callback) {
      // Build.MODEL goes third, before type. The service method name is getAttentonList.
      executeWrapped(this.apiService.getAttentonList(page, pageSize, Build.MODEL, type), callback);
   }

   public void getLotteryAward(long roomId, int giftId, String giftType, ApiCallback<NorraRiaLotteryResult> callback) {
      executeWrapped(this.apiService.getLotteryAward(roomId, giftId, giftType), callback);
   }

   public void getCapsuleUserInfo(ApiCallback<BiliLiveCapsuleUserInfo> callback) {
      executeWrapped(this.apiService.getCapsuleUserInfo(), callback);
   }

   public void getCenterGuardActiveList(int page, int pageSize, ApiCallback<LiveGuardRenew> callback) {
      // Active and expired guard lists share the LiveGuardRenew result type and take the same
      // paging arguments.
      executeWrapped(this.apiService.getCenterGuardActiveList(page, pageSize), callback);
   }

   public void getCenterGuardExpiredList(int page, int pageSize, ApiCallback<LiveGuardRenew> callback) {
      executeWrapped(this.apiService.getCenterGuardExpiredList(page, pageSize), callback);
   }

   /**
    * Picks one of three bucket names by upper bound. For example, densityDpi 240 (DENSITY_HIGH)
    * gives "hdpi", 320 (DENSITY_XHIGH) gives "xhdpi" and 480 gives "xxhdpi".
    */
   public static String getDensityName(Context context) {
      // Read from the given context's resources, so the result follows that context's display
      // metrics.
      int density_dpi = context.getResources().getDisplayMetrics().densityDpi;
      // Every density at or below 240 falls here, including 160, so the lowest bucket name is
      // "hdpi".
      if (density_dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
      if (density_dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
      // There is no upper bucket, so every density above 320 returns "xxhdpi".
      return "xxhdpi";
   }

   public void getPayLiveInfo(long roomId, ApiCallback<NorraRiaPayLiveInfo> callback) {
      executeWrapped(this.apiService.getPayLiveInfo(roomId), callback);
   }

   public void checkPayLiveValidate(long roomId, BiliApiCallback<NorraRiaPayLiveValidate> callback) {
      // Goes through the BiliApiCallback path with GeneralResponseConverter2, not executeWrapped, so
      // failures are reported in that callback's form.
      executeWithListener(this.apiService.isPayLiveValidate(roomId), callback);
   }

   public void isBuyPayLiveValidate(int roomId, ApiCallback<Void> callback) {
      // roomId is an int here, while the neighbouring pay methods take long.
      executeWrapped(this.apiService.isBuyPayLiveValidate(roomId), callback);
   }

   public void getLiveRecommend(long roomId, long upId, int pageSize, ApiCallback<NorraRiaRecommendListV2> callback) {
      // The two ids swap places: upId goes to the service first and roomId second, then pageSize
      // and the device model.
      executeRequest(this.apiService.getLiveRecommend(upId, roomId, pageSize, Build.MODEL), callback);
   }

   public void getUserExtraInfo(long uid, ApiCallback<NorraRiaUserExtraInfo> callback) {
      executeWrapped(this.apiService.getUserExtraInfo(uid), callback);
   }

   public void roomEntryAction(long uid, String parent_area_id, int roomId) {
      // No callback is supplied, so the caller never sees the outcome of this entry report.
      executeWrapped(this.apiService.roomEntryAction(uid, parent_area_id, roomId), null);
   }

   public void getUserCardInfo(long roomId, long ruid, ApiCallback<NorraRiaUserCard> callback) {
      executeWrapped(this.apiService.getUserCardInfo(roomId, ruid), callback);
   }

   public void getAuthorCardInfo(long roomId, ApiCallback<NorraRiaUpCard> callback) {
      executeWrapped(this.apiService.getAuthorCardInfo(roomId), callback);
   }

   /**
    * Picks the service overload by whether map is null. A null map sends only medalName and
    * goldenLevel, while any non-null map, even an empty one, is forwarded as extra parameters.
    */
   public void getPayRecord(String medalName, int goldenLevel, Map map, ApiCallback<NorraRiaPayRecord> callback) {
      if (map == null) {
         executeWrapped(this.apiService.getPayRecord(medalName, goldenLevel), callback);
      } else {
         executeWrapped(this.apiService.getPayRecord(medalName, goldenLevel, map), callback);
      }
   }

   public void getRechargeStatus(long roomId, ApiCallback<BiliLiveRechargeStatusData> callback) {
      executeWrapped(this.apiService.getRechargeStatus(roomId), callback);
   }

   public void getMyWallet(int roomId, ApiCallback<BiliLiveWallet> callback) {
      // roomId is an int here.
      executeWrapped(this.apiService.getMyWallet(roomId), callback);
   }

   public void getGuardTopList(long roomId, int uid, int ruid, ApiCallback<BiliLiveGuardTopList> callback) {
      // uid and ruid are ints here while roomId is a long.
      executeWrapped(this.apiService.getGuardTopList(roomId, uid, ruid), callback);
   }

   public void getLiveBanner(String platform, ApiCallback<List<NorraRiaBannerItem>> callback) {
      executeWrapped(this.apiService.getLiveBanner(platform), callback);
   }

   public void hasGuard(long roomId, ApiCallback<BiliLiveHasGuard> callback) {
      executeWrapped(this.apiService.hasGuard(roomId), callback);
   }

   public void liveRoomReport(long roomId, String parentAreaId, String areaId, ApiCallback<List<Void>> callback) {
      // Both area ids are strings here, unlike the long area ids elsewhere.
      executeWrapped(this.apiService.liveRoomReport(roomId, parentAreaId, areaId), callback);
   }

   public void getSortFilterConfig(ApiCallback<NorraRiaAttentionConfig> callback) {
      executeWrapped(this.apiService.getSortFilterConfig(), callback);
   }

   public void getActivityLolMatchInfo(long ruid, ApiCallback<NorraRiaActivityLOLMatchInfo> callback) {
      executeWrapped(this.apiService.getActivityLolMatchInfo(ruid), callback);
   }

   public void activityLOLVote(int matchId, int voteId, int typeId, int favTag, ApiCallback<Void> callback) {
      // The four int arguments are forwarded in order with no checks.
      executeWrapped(this.apiService.activityLOLVote(matchId, voteId, typeId, favTag), callback);
   }

   public void activityLOLJoinGuess(int ruid, int matchId, int favTag, ApiCallback<NorraRiaLplContent> callback) {
      // ruid is an int here, forwarded first.
      executeWrapped(this.apiService.activityLOLJoinGuess(ruid, matchId, favTag), callback);
   }

   public void getTipOffReasons(ApiCallback<ArrayList<NorraRiaTipOffReason>> callback) {
      executeWrapped(this.apiService.getTipOffReasons(), callback);
   }

   public void postTipOffPhotoOrName(long roomId, String room_id, String type, ApiCallback<String> callback) {
      // The long roomId and the string room_id are both sent, followed by type.
      executeWrapped(this.apiService.postTipOffPhotoOrName(roomId, room_id, type), callback);
   }

   public void postDanmuReport(long roomId, long ruid, String danmu, String id, int reason, long user_id, String uname, ApiCallback<Object> callback) {
      // All seven report fields are forwarded in the order given, so the danmu text and reporter
      // name reach the service unchanged.
      executeWrapped(this.apiService.postDanmuReport(roomId, ruid, danmu, id, reason, user_id, uname), callback);
   }

   public void getMedalListInRoom(long ruid, long roomId, ApiCallback<ArrayList<NorraRiaRoomMedal>> callback) {
      executeWrapped(this.apiService.getMedalListInRoom(ruid, roomId), callback);
   }

   public void getSilentPeriod(ApiCallback<ArrayList<NorraRiaSilentPeriodInfo>> callback) {
      executeWrapped(this.apiService.getSilentPeriod(), callback);
   }

   public void postUserSilent(long parentAreaId, String areaId, float hour, String msg, long roomId, ApiCallback<NorraRiaSilentUser> callback) {
      // A fixed 1 is inserted third, between areaId and hour. hour is a float, so a value such as
      // 0.5 goes out unchanged.
      executeWrapped(this.apiService.postUserSilent(parentAreaId, areaId, 1, hour, msg, roomId), callback);
   }

   public void rmUserSilent(long parentAreaId, long areaId, ApiCallback<String> callback) {
      // A fixed 1 is appended after the two area ids.
      executeWrapped(this.apiService.rmUserSilent(parentAreaId, areaId, 1), callback);
   }

   public void getGiftPanelRank(long parentAreaId, long areaId, long roomId, long allUserRank, ApiCallback<NorraRiaGiftRank> callback) {
      // allUserRank is forwarded as a long after roomId.
      executeWrapped(this.apiService.getGiftPanelRank(parentAreaId, areaId, roomId, allUserRank), callback);
   }

   public void postAddRoomAdmin(long parentAreaId, ApiCallback<NorraRiaRoomAdminInfo> callback) {
      executeWrapped(this.apiService.postAddRoomAdmin(parentAreaId), callback);
   }

   public void postRemoveRoomAdmin(long parentAreaId, ApiCallback<NorraRiaRoomAdminInfo> callback) {
      executeWrapped(this.apiService.postRemoveRoomAdmin(parentAreaId), callback);
   }

   public void needTipRecharge(int giftId, int giftType, ApiCallback<NorraRiaRechargeTips> callback) {
      executeWrapped(this.apiService.needTipRecharge(giftId, giftType), callback);
   }

   public void tipRechargeAction(int giftId, int giftNum, ApiCallback<Object> callback) {
      executeWrapped(this.apiService.tipRechargeAction(giftId, giftNum), callback);
   }

   public void getSkinList(ApiCallback<List<NorraRiaRoomSkinInfo>> callback) {
      // Both skin requests send the fixed values "android" and "1". getSkinInfo also adds the id
      // last.
      executeWrapped(this.apiService.getSkinList("android", "1"), callback);
   }

   public void getSkinInfo(int id, ApiCallback<NorraRiaRoomSkinInfo> callback) {
      executeWrapped(this.apiService.getSkinInfo("android", "1", id), callback);
   }

   public void getRoomAttentionConfig(ApiCallback<NorraRiaRoomAttention> callback) {
      // Always sends the fixed key "appConf".
      executeWrapped(this.apiService.getRoomAttentionConfig("appConf"), callback);
   }

   /**
    * No callback is supplied, so the reply is not delivered to any caller.
    */
   public void noticeCardCallback(String url) {
      // TextUtils.isEmpty is true for null and for "", so either value returns without a request.
      if (!TextUtils.isEmpty(url)) {
         executeWrapped(this.apiService.noticeCardCallback(url), null);
      }
   }

   public void getLuckGiftText(long roomId, long road_id, String giftInfoList, ApiCallback<BiliLiveLuckGiftText> callback) {
      executeWrapped(this.apiService.getLuckGiftText(roomId, road_id, giftInfoList), callback);
   }

   public void getInfoByRoom(long roomId, ApiCallback<NorraRiaRoomInfo> callback) {
      executeWrapped(this.apiService.getInfoByRoom(roomId), callback);
   }

   public void getInfoByUser(long roomId, ApiCallback<BiliLiveRoomUserInfo> callback) {
      // Despite its name, this method takes a room id and forwards it as is.
      executeWrapped(this.apiService.getInfoByUser(roomId), callback);
   }

   public void getLotteryInfo(long roomId, ApiCallback<LiveRoomLotteryInfo> callback) {
      executeWrapped(this.apiService.getLotteryInfo(roomId), callback);
   }

   public void postHomeSubscription(long roomId, int uid, int id, BiliApiCallback<NorraRiaHomePage.Card> callback) {
      // Reports through BiliApiCallback with GeneralResponseConverter2; the callback receives a single
      // home-page card.
      executeWithListener(this.apiService.postHomeSubscription(roomId, uid, id), callback);
   }

   public void getRenewalCardWithTitle(String titleId, ApiCallback<NorraRiaRenewTitleList> callback) {
      // It calls the service method getRenewalCardWidthTitle.
      executeWrapped(this.apiService.getRenewalCardWidthTitle(titleId), callback);
   }

   public void useTitleRenewalCard(int id, int titleId, String props_id, ApiCallback<NorraRiaUseRenewCard> callback) {
      // id, titleId and props_id are forwarded in that order.
      executeWrapped(this.apiService.useTitleRenewalCard(id, titleId, props_id), callback);
   }

   public void getRenewCardInBoxList(int mid, int id, ApiCallback<NorraRiaRenewCardInBox> callback) {
      // mid goes first, then id.
      executeWrapped(this.apiService.getRenewCardInBoxList(mid, id), callback);
   }

   public void useRenewalCardInMail(int mid, ApiCallback<Void> callback) {
      executeWrapped(this.apiService.useRenewalCardInMail(mid), callback);
   }

   public void deleteRenewalCardInMail(int mid, ApiCallback<Void> callback) {
      // It calls the service method deletRenewalCardInMail.
      executeWrapped(this.apiService.deletRenewalCardInMail(mid), callback);
   }

   public void getRenewCardLogs(int mid, ApiCallback<NorraRiaRenewCardLog> callback) {
      executeWrapped(this.apiService.getRenewCardLogs(mid), callback);
   }

   public void getUnameByUid(Long uid, ApiCallback<NorraRiaUname> callback) {
      // uid is unboxed with longValue, so a null uid throws NullPointerException before any
      // request is built.
      executeWrapped(this.apiService.getUnameByUid(uid.longValue()), callback);
   }

   public void sendTitleRenewCard(int id, Long target_id, ApiCallback<JSONObject> callback) {
      // A fixed 1 is appended, and the reply is parsed into a JSONObject.
      executeWrapped(this.apiService.sendTitleRenewCard(id, target_id, 1), callback);
   }

   public void canRenewTitleRenewCard(String id, ApiCallback<Object> callback) {
      executeWrapped(this.apiService.canRenewTitleRenewCard(id), callback);
   }

   public void getOrUpdateRedAlarm(@RedAlarm.ModuleName String moduleName, ApiCallback<List<RedAlarm>> callback) {
      // moduleName is limited by the RedAlarm.ModuleName annotation, and a fixed 1 is appended.
      executeWrapped(this.apiService.getOrUpdateRedAlarm(moduleName, 1), callback);
   }

   public void joinPkLottery(long roomId, int level, ApiCallback<NorraRiaPKLotteryResult> callback) {
      executeWrapped(this.apiService.joinPkLottery(roomId, level), callback);
   }

   public void joinDanmakuLottery(long uid, long ruid, BiliApiCallback<JSONObject> callback) {
      // Uses the BiliApiCallback path, and the result arrives as a JSONObject rather than a bean.
      executeWithListener(this.apiService.joinDanmakuLottery(uid, ruid), callback);
   }

   /**
    * A fixed absolute address is passed as the first service argument, so the target is chosen
    * here rather than by the caller. secretKey and sign are computed by the caller and forwarded
    * untouched.
    */
   public void postHeartBeatWhenEnterRoom(String platform, String uuid, String buvid, int seqId, long roomId,
                                          long parentId, long areaId, long timestamp, int secretKey, String sign, ApiCallback<NorraRiaHeartBeatEnterRoom> callback) {
      executeWrapped(this.apiService.postHeartBeatWhenEnterRoom("https://live-trace.example/xlive/data-interface/v1/heartbeat/mobileEntry",
              platform, uuid, buvid, seqId, roomId, parentId, areaId, timestamp, secretKey, sign), callback);
   }

   /**
    * Each getter on body becomes a positional argument after the fixed address, and the getter
    * order must match the service parameters exactly. A null body throws NullPointerException at
    * the first getter, before any request is made.
    */
   public void postHeartBeatInRoom(LiveWatchTimeBody body, ApiCallback<NorraRiaHeartBeatInRoom> callback) {
      executeWrapped(this.apiService.postHeartBeatInRoom("https://live-trace.example/xlive/data-interface/v1/heartbeat/mobileHeartBeat",
              body.getPlatform(), body.getUuid(), body.getBuvid(), body.getSeqId(), body.getRoomId(),
              body.getParentId(), body.getAreaId(), body.getTimestamp(), body.getSecretKey(), body.getSign(),
              body.getWatchTime(), body.getUpId(), body.getUpLevel(), body.getJumpFrom(), body.getGUid(),
              body.getOldPlayType(), body.getPlayUrl(), body.getSTime(), body.getDataBehaviorId(),
              body.getDataSourceId(), body.getUpSession(), body.getVisitId(), body.getWatchStatus(),
              body.getClickId(), body.getSessionId(), body.getPlayerType(), body.getClientTs()), callback);
   }

   public void getBattleInfo(long roomId, ApiCallback<NorraRiaBattleInfo> callback) {
      executeWrapped(this.apiService.getBattleInfo(roomId), callback);
   }

   public void getBattleResultForUser(long roomId, long uid, ApiCallback<JSONObject> callback) {
      // The reply is parsed into a JSONObject.
      executeWrapped(this.apiService.getBattleResultForUser(roomId, uid), callback);
   }

   public void getBattleHistoryRank(long roomId, ApiCallback<NorraRiaBattleHistoryRank> callback) {
      executeWrapped(this.apiService.getBattleHistoryRank(roomId), callback);
   }

   public void getStudioInfo(long uid, ApiCallback<NorraRiaRoomStudioInfo> callback) {
      executeWrapped(this.apiService.getStudioInfo(uid), callback);
   }

   public void getPreResource(String source, ApiCallback<NorraRiaPreReourceInfo> callback) {
      executeWrapped(this.apiService.getPreReSource(source), callback);
   }

   public void getKvConfig(String id, ApiCallback<LiveKvConfigInfo> callback) {
      executeWrapped(this.apiService.getKvConfig(id), callback);
   }

   public void getVoiceJoinList(long uid, long roomId, ApiCallback<BiliLiveRoomVoiceJoinList> callback) {
      // uid goes first, then roomId.
      executeWrapped(this.apiService.getVoiceJoinList(uid, roomId), callback);
   }

   public void voiceApplyCreate(String platform, int join_type, long ruid, long target_uid, String target_ruid, ApiCallback<Void> callback) {
      // The five values are forwarded in order. target_ruid is a string while ruid and target_uid
      // are longs.
      executeWrapped(this.apiService.voiceApplyCreate(platform, join_type, ruid,
              target_uid, target_ruid), callback);
   }

   public void checkApplyCondition(long ruid, int v, ApiCallback<VoiceJoinApplyCheck> callback) {
      // v is forwarded after ruid unchanged.
      executeWrapped(this.apiService.checkApplyCondition(ruid, v), callback);
   }

   public void stopVoiceConnect(long uid, String target_rid, ApiCallback<Void> callback) {
      // target_rid is sent as a string while uid is a long.
      executeWrapped(this.apiService.stopVoiceConnect(uid, target_rid), callback);
   }
}

package com.bilibili.bililive.videoliveplayer.net;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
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
import com.bilibili.okretro.GeneralResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The live API that {@link LiveApiClient} calls. The code names no path but the two heartbeat
 * URLs, which the client hands in: every other path here is ours, "/live/" and the method's name,
 * and the parameters take the names of the client's arguments. GET reads, form POST writes.
 */
@BaseUrl("https://api.live.example")
public interface NorraRiaApiV2Service {

    /** The search kinds of {@link SearchRequest}. */
    enum Type {
        ALL, ROOM, USER
    }

    /** A live search's query: keyword, kind, page and page size. */
    class SearchRequest extends HashMap<String, String> {
        public SearchRequest(String keyword, Type type, int page, int pageSize) {
            put("keyword", keyword);
            put("type", type.name().toLowerCase());
            put("page", String.valueOf(page));
            put("page_size", String.valueOf(pageSize));
        }
    }

    @GET("/live/getLiveAreas")
    ApiCall<GeneralResponse<List<NorraRiaArea>>> getLiveAreas(@Query("parent_id") String parentId);

    @GET("/live/getAppUserTitle")
    ApiCall<GeneralResponse<List<NorraRiaTitle>>> getAppUserTitle(@Query("uid") String uid);

    @GET("/live/getAnnounceInfo")
    ApiCall<GeneralResponse<NorraRiaRoomAnnounceInfo>> getAnnounceInfo(@Query("ruid") long ruid, @Query("anchor_id") long anchorId);

    @FormUrlEncoded
    @POST("/live/updateAnnounceInfo")
    ApiCall<GeneralResponse<Object>> updateAnnounceInfo(@Field("ruid") long ruid, @Field("room_id") long roomId, @Field("content") String content);

    @GET("/live/getUserSeeds")
    ApiCall<GeneralResponse<NorraRiaUserSeed>> getUserSeeds();

    @GET("/live/getUserSeeds2")
    ApiCall<GeneralResponse<BiliLiveCenterUserSeeds>> getUserSeeds2();

    @GET("/live/getLiveHistoryList")
    ApiCall<GeneralResponse<List<NorraRiaHistoryItem>>> getLiveHistoryList(@Query("page") int page, @Query("page_size") int pageSize, @Query("device_name") String deviceName);

    @GET("/live/getRelativeRecommend")
    ApiCall<GeneralResponse<ArrayList<NorraRiaHomePage.Card>>> getRelativeRecommend(@Query("room_id") long roomId, @Query("parent_area_id") int parentAreaId, @Query("area_id") int areaId, @Query("device_name") String deviceName, @Query("area_v2_id") int areaV2Id);

    @GET("/live/search")
    ApiCall<GeneralResponse<NorraRiaSearchResult>> search(@QueryMap SearchRequest request);

    @GET("/live/searchMaster")
    ApiCall<GeneralResponse<NorraRiaMasterSearchResult>> searchMaster(@Query("type") int type, @Query("keyword") String keyword, @Query("page") int page, @Query("page_size") int pageSize, @Query("order") String order);

    @FormUrlEncoded
    @POST("/live/wearMedal")
    ApiCall<GeneralResponse<List<Void>>> wearMedal(@Field("medal_id") int mMedalId);

    @POST("/live/cancelMedal")
    ApiCall<GeneralResponse<List<Void>>> cancelMedal();

    @FormUrlEncoded
    @POST("/live/deleteMedals")
    ApiCall<GeneralResponse<List<Void>>> deleteMedals(@Field("medals") String medals);

    @GET("/live/getUserTitleList")
    ApiCall<GeneralResponse<NorraRiaCenterTitleData>> getUserTitleList();

    @FormUrlEncoded
    @POST("/live/wearTitle")
    ApiCall<GeneralResponse<List<Void>>> wearTitle(@Field("id") String id);

    @POST("/live/cancelTitle")
    ApiCall<GeneralResponse<List<Void>>> cancelTitle();

    @GET("/live/getTitleDetail")
    ApiCall<GeneralResponse<NorraRiaUserTitleDetailData>> getTitleDetail(@Query("id") String id);

    @GET("/live/getTitleMaterials")
    ApiCall<GeneralResponse<List<NorraRiaTitleMaterial>>> getTitleMaterials(@Query("id") long id);

    @FormUrlEncoded
    @POST("/live/combineTitle")
    ApiCall<GeneralResponse<NorraRiaTitleCombineResult>> combineTitle(@Field("title_id") int titleId, @Field("material_id") int materialId, @Field("place") String place);

    @GET("/live/getAwardList")
    ApiCall<GeneralResponse<NorraRiaAwardList>> getAwardList(@Query("page") int page);

    @GET("/live/getSeaAwardsInfoByRoomId")
    ApiCall<GeneralResponse<NorraRiaAward>> getSeaAwardsInfoByRoomId(@Query("type") int type, @Query("room_id") long roomId);

    @GET("/live/getSeaAwardsInfoByUid")
    ApiCall<GeneralResponse<NorraRiaAward>> getSeaAwardsInfoByUid(@Query("type") int type, @Query("id") long id);

    @FormUrlEncoded
    @POST("/live/uploadAwardsInfo")
    ApiCall<GeneralResponse<Void>> uploadAwardsInfo(@FieldMap Map<String, String> params);

    @POST("/live/buyGoldInit")
    ApiCall<GeneralResponse<NorraRiaBuyGoldInit>> buyGoldInit();

    @FormUrlEncoded
    @POST("/live/quickPay")
    ApiCall<GeneralResponse<NorraRiaQuickPay>> quickPay(@Field("gold") long gold);

    @FormUrlEncoded
    @POST("/live/payBuyGold")
    ApiCall<GeneralResponse<NorraRiaPayGold>> payBuyGold(@Field("gold_id") long goldId);

    @GET("/live/getWearedMedal")
    ApiCall<GeneralResponse<BiliLiveUserMedalInfo>> getWearedMedal(@Query("uid") long uid, @Query("ruid") long ruid);

    @GET("/live/getMyMedals")
    ApiCall<GeneralResponse<NorraRiaMyMedals>> getMyMedals(@Query("uid") long uid);

    @FormUrlEncoded
    @POST("/live/changeGuardNotice")
    ApiCall<GeneralResponse<NorraRiaGuardNotice>> changeGuardNotice(@Field("room_id") long roomId);

    @GET("/live/getRhythmDanmuList")
    ApiCall<GeneralResponse<NorraRiaRhythmData>> getRhythmDanmuList();

    @FormUrlEncoded
    @POST("/live/setVipViewStatus")
    ApiCall<GeneralResponse<List<Void>>> setVipViewStatus(@Field("view_status") int viewStatus);

    @FormUrlEncoded
    @POST("/live/submitRhythmDanmu")
    ApiCall<GeneralResponse<NorraRiaRhythmData>> submitRhythmDanmu(@Field("room_id") String roomId, @Field("room_uid") String roomUid);

    @GET("/live/getAreaRoomList")
    ApiCall<GeneralResponse<NorraRiaAreaPage>> getAreaRoomList(@Query("area_id") long areaId, @Query("cate_id") int cateId, @Query("room_id") long roomId, @Query("sort_type") String sortType, @Query("page_size") int pageSize, @Query("page") int page, @Query("qn") int qn, @Query("device_name") String deviceName, @Query("page_size2") int pageSize2);

    @GET("/live/getCategoryList")
    ApiCall<GeneralResponse<NorraRiaAreaCategoryList>> getCategoryList(@Query("area_id") long areaId, @Query("area_v2_id") long areaV2Id, @Query("category_id") long categoryId, @Query("sort_type") String sortType, @Query("page_size") int pageSize, @Query("page") int page, @Query("parent_id") int parentId, @Query("device_name") String deviceName, @Query("new_page_size") int newPageSize);

    @GET("/live/getCategoryTags")
    ApiCall<GeneralResponse<NorraRiaAreaCategoryTag>> getCategoryTags(@Query("area_id") long areaId, @Query("area_v2_id") long areaV2Id);

    @GET("/live/getTeenRoomList")
    ApiCall<GeneralResponse<NorraRiaTeenagersHomePage>> getTeenRoomList(@Query("parent_area") String parentArea, @Query("page_size") int pageSize, @Query("page") int page, @Query("area_id") String areaId, @Query("sort_type") String sortType, @Query("accept_quality") String acceptQuality, @Query("device_type") int deviceType, @Query("select_status") String selectStatus);

    @GET("/live/getRoomList")
    ApiCall<GeneralResponse<List<NorraRiaV2>>> getRoomList(@Query("area_id") long areaId, @Query("cate_id") int cateId, @Query("room_id") long roomId, @Query("sort_type") String sortType, @Query("page_size") int pageSize, @Query("page") int page);

    @GET("/live/getHeroList")
    ApiCall<GeneralResponse<HeroTag>> getHeroList(@Query("ruid") long ruid);

    @FormUrlEncoded
    @POST("/live/saveMyHero")
    ApiCall<GeneralResponse<Object>> saveMyHero(@Field("ruid") long ruid, @Field("hero") long hero);

    @GET("/live/getAllAreaList")
    ApiCall<GeneralResponse<List<NorraRiaNewArea>>> getAllAreaList(@Query("parent_id") int parentId, @Query("version") int version, @Query("need_entrance") int needEntrance);

    @GET("/live/getAreaListByParentId")
    ApiCall<GeneralResponse<List<NorraRiaNewArea.SubArea>>> getAreaListByParentId(@Query("parent_area_id") long parentAreaId, @Query("version") int version, @Query("page_size") int pageSize);

    @GET("/live/getRecommendAreaList")
    ApiCall<GeneralResponse<List<NorraRiaNewArea.SubArea>>> getRecommendAreaList();

    @FormUrlEncoded
    @POST("/live/followUp")
    ApiCall<GeneralResponse<List<Void>>> followUp(@Field("ruid") long ruid, @Field("re_src") int reSrc);

    @FormUrlEncoded
    @POST("/live/unFollowUp")
    ApiCall<GeneralResponse<List<Void>>> unFollowUp(@Field("ruid") long ruid, @Field("re_src") int reSrc);

    @GET("/live/getRoomOperationRank")
    ApiCall<GeneralResponse<NorraRiaRoomRankInfo>> getRoomOperationRank(@Query("ruid") long ruid, @Query("parent_area_id") long parentAreaId, @Query("area_id") long areaId, @Query("room_id") long roomId);

    @GET("/live/getRoomInitInfo")
    ApiCall<GeneralResponse<NorraRiaRoomInit>> getRoomInitInfo(@Query("room_id") long roomId);

    @GET("/live/getRoomBannedInfo")
    ApiCall<GeneralResponse<BliLiveBannedInfo>> getRoomBannedInfo(@Query("room_id") long roomId);

    @GET("/live/getRoomBasicInfo")
    ApiCall<GeneralResponse<NorraRiaRoomBasicInfo>> getRoomBasicInfo(@Query("room_id") long roomId, @Query("quality") String quality);

    @GET("/live/getPkBasicInfo")
    ApiCall<GeneralResponse<NorraRiaRoomPkInfo>> getPkBasicInfo(@Query("room_id") long roomId, @Query("parent_area_id") int parentAreaId);

    @GET("/live/getPkSettleResult")
    ApiCall<GeneralResponse<PKSettleEntity>> getPkSettleResult(@Query("room_id") long roomId, @Query("pk_status") int pkStatus, @Query("pk_id") long pkId);

    @GET("/live/getPkTimeStamp")
    ApiCall<GeneralResponse<NorraRiaPkTimeStamp>> getPkTimeStamp(@Query("room_id") long roomId, @Query("tls_sdk_version") String tlsSdkVersion, @Query("tls_id") String tlsId);

    @GET("/live/getRoomDanmuConfigV2")
    ApiCall<GeneralResponse<NorraRiaRoomDanmuConfig>> getRoomDanmuConfigV2(@Query("room_id") long roomId);

    @GET("/live/getRoomSocketConfigV3")
    ApiCall<GeneralResponse<NorraRiaSocketConfig>> getRoomSocketConfigV3(@Query("m_room_id") long mRoomId);

    @GET("/live/getRoomBannerInfo")
    ApiCall<GeneralResponse<NorraRiaRoomBanner>> getRoomBannerInfo(@Query("room_id") long roomId, @Query("uid") long uid, @Query("parent_area_id") long parentAreaId, @Query("area_id") long areaId);

    @GET("/live/getStreamRoomInfo")
    ApiCall<GeneralResponse<NorraRiaStreamRoomInfo>> getStreamRoomInfo(@Query("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/joinStormBeatsGift")
    ApiCall<GeneralResponse<NorraRiaJoinStormBeats>> joinStormBeatsGift(@Field("id") String id);

    @GET("/live/getBarrageSetting")
    ApiCall<GeneralResponse<NorraRiaBarrageSetting>> getBarrageSetting(@Query("m_room_id") long mRoomId);

    @FormUrlEncoded
    @POST("/live/setBarrageSetting")
    ApiCall<GeneralResponse<NorraRiaV2>> setBarrageSetting(@FieldMap Map<String, String> params);

    @GET("/live/getRoundPlayVideo")
    ApiCall<GeneralResponse<NorraRiaRoomRoundVideoInfo>> getRoundPlayVideo(@Query("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/sendGift")
    ApiCall<GeneralResponse<String>> sendGift(@Field("beat_storm_content_id") long beatStormContentId, @Field("gift_id") long giftId, @Field("gift_num") long gitfNum, @Field("room_id") long roomId, @Field("uid") long uid, @Field("name") String name, @Field("ruid") long ruid, @Field("coin_type") String coinType, @Field("gift_type") int giftType, @Field("platform") String platform, @Field("bs") String bs, @Field("price") String price, @Field("beat_storm_gift_num") int beatStormGiftNum, @Field("beat_storm_content_id_inner") long beatStormContentIdInner, @Field("beat_left_time") String beatLeftTime, @Field("bid") String bid, @Field("biz_id") String bizId, @Field("sign") String sign);

    @GET("/live/getUserOnlineHeart")
    ApiCall<GeneralResponse<NorraRiaActivityReceiveInfo>> getUserOnlineHeart(@Query("room_id") long roomId, @Query("parent_area") String parentArea);

    @FormUrlEncoded
    @POST("/live/sendBags")
    ApiCall<GeneralResponse<String>> sendBags(@Field("room_id") long roomId, @Field("uid") long uid, @Field("gift_id") long giftId, @Field("gift_num") long giftNum, @Field("num") int num, @Field("anchor_id") long anchorId, @Field("ruid") long ruid, @Field("metadata") String metadata, @Field("coin_type") String coinType, @Field("platform") String platform, @Field("bs") String bs, @Field("price") String price, @Field("bs_gift_id") int bsGiftId, @Field("bid") String bid, @Field("biz_id") String bizId, @Field("beat_left_time") String beatLeftTime);

    @GET("/live/getReceiveBags")
    ApiCall<GeneralResponse<List<NorraRiaReceiveGift>>> getReceiveBags();

    @GET("/live/getRelation")
    ApiCall<GeneralResponse<NorraRiaRelation>> getRelation(@Query("m_current_room_id") long mCurrentRoomId);

    @GET("/live/getDanmuConfigV3")
    ApiCall<GeneralResponse<NorraRiaDanmuConfigV3>> getDanmuConfigV3(@Query("room_id") long roomId);

    @GET("/live/getPlayerBag")
    ApiCall<GeneralResponse<BiliLivePackageData>> getPlayerBag(@Query("room_id") long roomId);

    @GET("/live/getAppRoomAllBeats")
    ApiCall<GeneralResponse<NorraRiaAllBeats>> getAppRoomAllBeats();

    @GET("/live/getFreeSilverAward")
    ApiCall<GeneralResponse<NorraRiaSilverAward>> getFreeSilverAward(@Query("task_id") long taskId, @Query("newtask_id") long newtaskId);

    @GET("/live/getFreeSilverCurrentTask")
    ApiCall<GeneralResponse<LiveRoomLotteryInfo.SilverBox>> getFreeSilverCurrentTask();

    @GET("/live/getMobileTabRanks")
    ApiCall<GeneralResponse<BiliLiveMobileRank>> getMobileTabRanks(@Query("area_id") long areaId, @Query("area_v2_id") long areaV2Id, @Query("rank_type") int rankType, @Query("ruid") String ruid);

    @GET("/live/getMobileMedalRank")
    ApiCall<GeneralResponse<BiliLiveMedalRank>> getMobileMedalRank(@Query("area_id") long areaId, @Query("area_v2_id") long areaV2Id, @Query("medal_id") int medalId);

    @GET("/live/getMobileActivityRank")
    ApiCall<GeneralResponse<BiliLiveActivityRank>> getMobileActivityRank(@Query("area_id") long areaId, @Query("area_v2_id") long areaV2Id, @Query("activity_id") String activityId, @Query("rank_type") int rankType, @Query("ruid") String ruid);

    @GET("/live/getLiveRoomUpInfo")
    ApiCall<GeneralResponse<NorraRiaUpInfo>> getLiveRoomUpInfo(@Query("ruid") long ruid);

    @GET("/live/getUpVideoCount")
    ApiCall<GeneralResponse<NorraRiaUpVideoItem.VideoCount>> getUpVideoCount(@Query("ruid") long ruid);

    @GET("/live/getUpVideos")
    ApiCall<GeneralResponse<List<NorraRiaUpVideoItem>>> getUpVideos(@Query("ruid") long ruid, @Query("page") int page, @Query("page_size") int pageSize);

    @GET("/live/getRoomHistoryMsg")
    ApiCall<GeneralResponse<NorraRiaRoomHistoryMsg>> getRoomHistoryMsg(@Query("room_id") long roomId);

    @GET("/live/getSendDaily")
    ApiCall<GeneralResponse<NorraRiaSendDaily>> getSendDaily();

    @GET("/live/isRoomFighting")
    ApiCall<GeneralResponse<NorraRiaFightStatus>> isRoomFighting(@Query("ruid") long ruid);

    @GET("/live/getRoomFansRank")
    ApiCall<GeneralResponse<List<NorraRiaRoomFansRank>>> getRoomFansRank(@Query("ruid") long ruid);

    @GET("/live/getRoomFightRank")
    ApiCall<GeneralResponse<NorraRiaRoomFansFight>> getRoomFightRank(@Query("ruid") long ruid);

    @GET("/live/getMedalInfo")
    ApiCall<GeneralResponse<NorraRiaUpMedalInfo>> getMedalInfo(@Query("ruid") long ruid, @Query("source") int source);

    @FormUrlEncoded
    @POST("/live/setFansMedal")
    ApiCall<GeneralResponse<Void>> setFansMedal(@Field("ruid") long ruid, @Field("medal") String medal, @Field("source") int source);

    @FormUrlEncoded
    @POST("/live/renameMedal")
    ApiCall<GeneralResponse<Void>> renameMedal(@Field("ruid") long ruid, @Field("medal") String medal, @Field("source") int source);

    @GET("/live/getFansMedalGain")
    ApiCall<GeneralResponse<List<NorraRiaCheckFansMedalGain>>> getFansMedalGain(@Query("medal_id") long medalId, @Query("medal") String medal);

    @GET("/live/getHonorWallInfo")
    ApiCall<GeneralResponse<List<NorraRiaUpHonorWallInfo>>> getHonorWallInfo(@Query("ruid") long ruid);

    @FormUrlEncoded
    @POST("/live/closeGovernorShow")
    ApiCall<GeneralResponse<Object>> closeGovernorShow(@Field("ruid") long ruid, @Field("target_id") long targetId, @Field("type") int type);

    @GET("/live/getGiftConfig")
    ApiCall<GeneralResponse<NorraRiaGiftConfigV4>> getGiftConfig(@Query("area_id") long areaId, @Query("area_v2_id") long areaV2Id, @Query("area_v2_parent_id") long areaV2ParentId);

    @GET("/live/getRoomGiftListV3")
    ApiCall<GeneralResponse<BiliLiveRoomGift>> getRoomGiftListV3(@Query("room_id") long roomId, @Query("parent_id") long parentId, @Query("area_id") long areaId);

    @FormUrlEncoded
    @POST("/live/sendDanmaku")
    ApiCall<GeneralResponse<String>> sendDanmaku(@FieldMap Map<String, String> params);

    @GET("/live/getFavTag")
    ApiCall<GeneralResponse<NorraRiaFavTag>> getFavTag();

    @FormUrlEncoded
    @POST("/live/setFavTag")
    ApiCall<GeneralResponse<Object>> setFavTag(@Field("uids") String uids);

    @GET("/live/getWishBottleList")
    ApiCall<GeneralResponse<WishBottleUserSide>> getWishBottleList(@Query("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/joinGuardLottery")
    ApiCall<GeneralResponse<NorraRiaGuardLotteryResult>> joinGuardLottery(@Field("room_id") long roomId, @Field("type") String type, @Field("ruid") int ruid);

    @GET("/live/getDiscountGiftList")
    ApiCall<GeneralResponse<NorraRiaDiscountGift>> getDiscountGiftList(@Query("room_id") long roomId, @Query("ruid") long ruid, @Query("gift_id") long giftId, @Query("num") long num);

    @GET("/live/getLiveHomePageData")
    ApiCall<GeneralResponse<NorraRiaHomePage>> getLiveHomePageData(@Query("platform") int platform, @Query("mobi_app") int mobiApp, @Query("network_info") String networkInfo, @Query("device_name") String deviceName, @Query("page_limit") int pageLimit);

    @GET("/live/refreshModuleRooms")
    ApiCall<GeneralResponse<NorraRiaHomePage.ModuleRooms>> refreshModuleRooms(@Query("module_id") int moduleId, @Query("attention_room_id") String attentionIds, @Query("page") int page, @Query("quality") int quality);

    @GET("/live/getLiveHomeModuleData")
    ApiCall<GeneralResponse<NorraRiaHomePage.ModuleRooms>> getLiveHomeModuleData(@Query("module_id") int moduleId, @Query("area_id") String areaId, @Query("module_type") int moduleType, @Query("device_name") String deviceName, @Query("limit") int limit);

    @FormUrlEncoded
    @POST("/live/subscribeActivity")
    ApiCall<GeneralResponse<Object>> subscribeActivity(@Field("type") int type, @Field("id") int id);

    @GET("/live/getUnLiveRooms")
    ApiCall<GeneralResponse<NorraRiaAttentionClose>> getUnLiveRooms(@Query("page") int page, @Query("page_size") int pageSize);

    @GET("/live/getAttentonList")
    ApiCall<GeneralResponse<NorraRiaAttention>> getAttentonList(@Query("page") int page, @Query("page_size") int pageSize, @Query("device_name") String deviceName, @Query("type") int type);

    @GET("/live/getLotteryAward")
    ApiCall<GeneralResponse<NorraRiaLotteryResult>> getLotteryAward(@Query("room_id") long roomId, @Query("gift_id") int giftId, @Query("gift_type") String giftType);

    @GET("/live/getCapsuleUserInfo")
    ApiCall<GeneralResponse<BiliLiveCapsuleUserInfo>> getCapsuleUserInfo();

    @GET("/live/getCenterGuardActiveList")
    ApiCall<GeneralResponse<LiveGuardRenew>> getCenterGuardActiveList(@Query("page") int page, @Query("page_size") int pageSize);

    @GET("/live/getCenterGuardExpiredList")
    ApiCall<GeneralResponse<LiveGuardRenew>> getCenterGuardExpiredList(@Query("page") int page, @Query("page_size") int pageSize);

    @GET("/live/getPayLiveInfo")
    ApiCall<GeneralResponse<NorraRiaPayLiveInfo>> getPayLiveInfo(@Query("room_id") long roomId);

    @GET("/live/isPayLiveValidate")
    ApiCall<GeneralResponse<NorraRiaPayLiveValidate>> isPayLiveValidate(@Query("room_id") long roomId);

    @GET("/live/isBuyPayLiveValidate")
    ApiCall<GeneralResponse<Void>> isBuyPayLiveValidate(@Query("room_id") int roomId);

    @GET("/live/getLiveRecommend")
    ApiCall<GeneralResponse<NorraRiaRecommendListV2>> getLiveRecommend(@Query("up_id") long upId, @Query("room_id") long roomId, @Query("page_size") int pageSize, @Query("device_name") String deviceName);

    @GET("/live/getUserExtraInfo")
    ApiCall<GeneralResponse<NorraRiaUserExtraInfo>> getUserExtraInfo(@Query("uid") long uid);

    @FormUrlEncoded
    @POST("/live/roomEntryAction")
    ApiCall<GeneralResponse<Object>> roomEntryAction(@Field("uid") long uid, @Field("parent_area_id") String parentAreaId, @Field("room_id") int roomId);

    @GET("/live/getUserCardInfo")
    ApiCall<GeneralResponse<NorraRiaUserCard>> getUserCardInfo(@Query("room_id") long roomId, @Query("ruid") long ruid);

    @GET("/live/getAuthorCardInfo")
    ApiCall<GeneralResponse<NorraRiaUpCard>> getAuthorCardInfo(@Query("room_id") long roomId);

    @GET("/live/getPayRecord")
    ApiCall<GeneralResponse<NorraRiaPayRecord>> getPayRecord(@Query("medal_name") String medalName, @Query("golden_level") int goldenLevel);

    @GET("/live/getPayRecord")
    ApiCall<GeneralResponse<NorraRiaPayRecord>> getPayRecord(@Query("medal_name") String medalName, @Query("golden_level") int goldenLevel, @QueryMap Map<String, String> map);

    @GET("/live/getRechargeStatus")
    ApiCall<GeneralResponse<BiliLiveRechargeStatusData>> getRechargeStatus(@Query("room_id") long roomId);

    @GET("/live/getMyWallet")
    ApiCall<GeneralResponse<BiliLiveWallet>> getMyWallet(@Query("room_id") int roomId);

    @GET("/live/getGuardTopList")
    ApiCall<GeneralResponse<BiliLiveGuardTopList>> getGuardTopList(@Query("room_id") long roomId, @Query("uid") int uid, @Query("ruid") int ruid);

    @GET("/live/getLiveBanner")
    ApiCall<GeneralResponse<List<NorraRiaBannerItem>>> getLiveBanner(@Query("platform") String platform);

    @GET("/live/hasGuard")
    ApiCall<GeneralResponse<BiliLiveHasGuard>> hasGuard(@Query("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/liveRoomReport")
    ApiCall<GeneralResponse<List<Void>>> liveRoomReport(@Field("room_id") long roomId, @Field("parent_area_id") String parentAreaId, @Field("area_id") String areaId);

    @GET("/live/getSortFilterConfig")
    ApiCall<GeneralResponse<NorraRiaAttentionConfig>> getSortFilterConfig();

    @GET("/live/getActivityLolMatchInfo")
    ApiCall<GeneralResponse<NorraRiaActivityLOLMatchInfo>> getActivityLolMatchInfo(@Query("ruid") long ruid);

    @FormUrlEncoded
    @POST("/live/activityLOLVote")
    ApiCall<GeneralResponse<Void>> activityLOLVote(@Field("match_id") int matchId, @Field("vote_id") int voteId, @Field("type_id") int typeId, @Field("fav_tag") int favTag);

    @FormUrlEncoded
    @POST("/live/activityLOLJoinGuess")
    ApiCall<GeneralResponse<NorraRiaLplContent>> activityLOLJoinGuess(@Field("ruid") int ruid, @Field("match_id") int matchId, @Field("fav_tag") int favTag);

    @GET("/live/getTipOffReasons")
    ApiCall<GeneralResponse<ArrayList<NorraRiaTipOffReason>>> getTipOffReasons();

    @FormUrlEncoded
    @POST("/live/postTipOffPhotoOrName")
    ApiCall<GeneralResponse<String>> postTipOffPhotoOrName(@Field("room_id") long roomId, @Field("room_id") String roomId2, @Field("type") String type);

    @FormUrlEncoded
    @POST("/live/postDanmuReport")
    ApiCall<GeneralResponse<Object>> postDanmuReport(@Field("room_id") long roomId, @Field("ruid") long ruid, @Field("danmu") String danmu, @Field("id") String id, @Field("reason") int reason, @Field("user_id") long userId, @Field("uname") String uname);

    @GET("/live/getMedalListInRoom")
    ApiCall<GeneralResponse<ArrayList<NorraRiaRoomMedal>>> getMedalListInRoom(@Query("ruid") long ruid, @Query("room_id") long roomId);

    @GET("/live/getSilentPeriod")
    ApiCall<GeneralResponse<ArrayList<NorraRiaSilentPeriodInfo>>> getSilentPeriod();

    @FormUrlEncoded
    @POST("/live/postUserSilent")
    ApiCall<GeneralResponse<NorraRiaSilentUser>> postUserSilent(@Field("parent_area_id") long parentAreaId, @Field("area_id") String areaId, @Field("type") int type, @Field("hour") float hour, @Field("msg") String msg, @Field("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/rmUserSilent")
    ApiCall<GeneralResponse<String>> rmUserSilent(@Field("parent_area_id") long parentAreaId, @Field("area_id") long areaId, @Field("type") int type);

    @GET("/live/getGiftPanelRank")
    ApiCall<GeneralResponse<NorraRiaGiftRank>> getGiftPanelRank(@Query("parent_area_id") long parentAreaId, @Query("area_id") long areaId, @Query("room_id") long roomId, @Query("all_user_rank") long allUserRank);

    @FormUrlEncoded
    @POST("/live/postAddRoomAdmin")
    ApiCall<GeneralResponse<NorraRiaRoomAdminInfo>> postAddRoomAdmin(@Field("parent_area_id") long parentAreaId);

    @FormUrlEncoded
    @POST("/live/postRemoveRoomAdmin")
    ApiCall<GeneralResponse<NorraRiaRoomAdminInfo>> postRemoveRoomAdmin(@Field("parent_area_id") long parentAreaId);

    @GET("/live/needTipRecharge")
    ApiCall<GeneralResponse<NorraRiaRechargeTips>> needTipRecharge(@Query("gift_id") int giftId, @Query("gift_type") int giftType);

    @FormUrlEncoded
    @POST("/live/tipRechargeAction")
    ApiCall<GeneralResponse<Object>> tipRechargeAction(@Field("gift_id") int giftId, @Field("gift_num") int giftNum);

    @GET("/live/getSkinList")
    ApiCall<GeneralResponse<List<NorraRiaRoomSkinInfo>>> getSkinList(@Query("platform") String platform, @Query("version") String version);

    @GET("/live/getSkinInfo")
    ApiCall<GeneralResponse<NorraRiaRoomSkinInfo>> getSkinInfo(@Query("platform") String platform, @Query("version") String version, @Query("id") int id);

    @GET("/live/getRoomAttentionConfig")
    ApiCall<GeneralResponse<NorraRiaRoomAttention>> getRoomAttentionConfig(@Query("key") String key);

    @GET
    ApiCall<GeneralResponse<Object>> noticeCardCallback(@Url String url);

    @GET("/live/getLuckGiftText")
    ApiCall<GeneralResponse<BiliLiveLuckGiftText>> getLuckGiftText(@Query("room_id") long roomId, @Query("road_id") long roadId, @Query("gift_info_list") String giftInfoList);

    @GET("/live/getInfoByRoom")
    ApiCall<GeneralResponse<NorraRiaRoomInfo>> getInfoByRoom(@Query("room_id") long roomId);

    @GET("/live/getInfoByUser")
    ApiCall<GeneralResponse<BiliLiveRoomUserInfo>> getInfoByUser(@Query("room_id") long roomId);

    @GET("/live/getLotteryInfo")
    ApiCall<GeneralResponse<LiveRoomLotteryInfo>> getLotteryInfo(@Query("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/postHomeSubscription")
    ApiCall<GeneralResponse<NorraRiaHomePage.Card>> postHomeSubscription(@Field("room_id") long roomId, @Field("uid") int uid, @Field("id") int id);

    @GET("/live/getRenewalCardWidthTitle")
    ApiCall<GeneralResponse<NorraRiaRenewTitleList>> getRenewalCardWidthTitle(@Query("title_id") String titleId);

    @FormUrlEncoded
    @POST("/live/useTitleRenewalCard")
    ApiCall<GeneralResponse<NorraRiaUseRenewCard>> useTitleRenewalCard(@Field("id") int id, @Field("title_id") int titleId, @Field("props_id") String propsId);

    @GET("/live/getRenewCardInBoxList")
    ApiCall<GeneralResponse<NorraRiaRenewCardInBox>> getRenewCardInBoxList(@Query("mid") int mid, @Query("id") int id);

    @FormUrlEncoded
    @POST("/live/useRenewalCardInMail")
    ApiCall<GeneralResponse<Void>> useRenewalCardInMail(@Field("mid") int mid);

    @FormUrlEncoded
    @POST("/live/deletRenewalCardInMail")
    ApiCall<GeneralResponse<Void>> deletRenewalCardInMail(@Field("mid") int mid);

    @GET("/live/getRenewCardLogs")
    ApiCall<GeneralResponse<NorraRiaRenewCardLog>> getRenewCardLogs(@Query("mid") int mid);

    @GET("/live/getUnameByUid")
    ApiCall<GeneralResponse<NorraRiaUname>> getUnameByUid(@Query("uid") long uid);

    @FormUrlEncoded
    @POST("/live/sendTitleRenewCard")
    ApiCall<GeneralResponse<JSONObject>> sendTitleRenewCard(@Field("id") int id, @Field("target_id") Long targetId, @Field("num") int num);

    @GET("/live/canRenewTitleRenewCard")
    ApiCall<GeneralResponse<Object>> canRenewTitleRenewCard(@Query("id") String id);

    @GET("/live/getOrUpdateRedAlarm")
    ApiCall<GeneralResponse<List<RedAlarm>>> getOrUpdateRedAlarm(@Query("module_name") String moduleName, @Query("platform") int platform);

    @FormUrlEncoded
    @POST("/live/joinPkLottery")
    ApiCall<GeneralResponse<NorraRiaPKLotteryResult>> joinPkLottery(@Field("room_id") long roomId, @Field("level") int level);

    @FormUrlEncoded
    @POST("/live/joinDanmakuLottery")
    ApiCall<GeneralResponse<JSONObject>> joinDanmakuLottery(@Field("uid") long uid, @Field("ruid") long ruid);

    @FormUrlEncoded
    @POST
    ApiCall<GeneralResponse<NorraRiaHeartBeatEnterRoom>> postHeartBeatWhenEnterRoom(@Url String url, @Field("platform") String platform, @Field("uuid") String uuid, @Field("buvid") String buvid, @Field("seq_id") int seqId, @Field("room_id") long roomId, @Field("parent_id") long parentId, @Field("area_id") long areaId, @Field("timestamp") long timestamp, @Field("secret_key") int secretKey, @Field("sign") String sign);

    @FormUrlEncoded
    @POST
    ApiCall<GeneralResponse<NorraRiaHeartBeatInRoom>> postHeartBeatInRoom(@Url String url, @Field("platform") String platform, @Field("uuid") String uuid, @Field("buvid") String buvid, @Field("seq_id") int seqId, @Field("room_id") long roomId, @Field("parent_id") long parentId, @Field("area_id") long areaId, @Field("timestamp") long timestamp, @Field("secret_key") String secretKey, @Field("sign") String sign, @Field("watch_time") long watchTime, @Field("up_id") long upId, @Field("up_level") int upLevel, @Field("jump_from") String jumpFrom, @Field("gu_id") String gUid, @Field("play_type") String oldPlayType, @Field("play_url") String playUrl, @Field("s_time") String sTime, @Field("data_behavior_id") String dataBehaviorId, @Field("data_source_id") String dataSourceId, @Field("up_session") String upSession, @Field("visit_id") String visitId, @Field("watch_status") String watchStatus, @Field("click_id") String clickId, @Field("session_id") String sessionId, @Field("player_type") int playerType, @Field("client_ts") long clientTs);

    @GET("/live/getBattleInfo")
    ApiCall<GeneralResponse<NorraRiaBattleInfo>> getBattleInfo(@Query("room_id") long roomId);

    @GET("/live/getBattleResultForUser")
    ApiCall<GeneralResponse<JSONObject>> getBattleResultForUser(@Query("room_id") long roomId, @Query("uid") long uid);

    @GET("/live/getBattleHistoryRank")
    ApiCall<GeneralResponse<NorraRiaBattleHistoryRank>> getBattleHistoryRank(@Query("room_id") long roomId);

    @GET("/live/getStudioInfo")
    ApiCall<GeneralResponse<NorraRiaRoomStudioInfo>> getStudioInfo(@Query("uid") long uid);

    @GET("/live/getPreReSource")
    ApiCall<GeneralResponse<NorraRiaPreReourceInfo>> getPreReSource(@Query("source") String source);

    @GET("/live/getKvConfig")
    ApiCall<GeneralResponse<LiveKvConfigInfo>> getKvConfig(@Query("id") String id);

    @GET("/live/getVoiceJoinList")
    ApiCall<GeneralResponse<BiliLiveRoomVoiceJoinList>> getVoiceJoinList(@Query("uid") long uid, @Query("room_id") long roomId);

    @FormUrlEncoded
    @POST("/live/voiceApplyCreate")
    ApiCall<GeneralResponse<Void>> voiceApplyCreate(@Field("platform") String platform, @Field("join_type") int joinType, @Field("ruid") long ruid, @Field("target_uid") long targetUid, @Field("target_ruid") String targetRuid);

    @GET("/live/checkApplyCondition")
    ApiCall<GeneralResponse<VoiceJoinApplyCheck>> checkApplyCondition(@Query("ruid") long ruid, @Query("v") int v);

    @FormUrlEncoded
    @POST("/live/stopVoiceConnect")
    ApiCall<GeneralResponse<Void>> stopVoiceConnect(@Field("uid") long uid, @Field("target_rid") String targetRid);
}

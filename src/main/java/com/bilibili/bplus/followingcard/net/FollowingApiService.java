package com.bilibili.bplus.followingcard.net;

import app.player.ApiCall;

import com.bilibili.bplus.followingcard.api.entity.BatchConcerned;
import com.bilibili.bplus.followingcard.api.entity.DealFollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.EmptyData;
import com.bilibili.bplus.followingcard.api.entity.FollowingGreatDynamic;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfoVerticalSearch;
import com.bilibili.bplus.followingcard.api.entity.LBSPoiPic;
import com.bilibili.bplus.followingcard.api.entity.LiveContent;
import com.bilibili.bplus.followingcard.api.entity.LocationInfo;
import com.bilibili.bplus.followingcard.api.entity.NearlyNumCard;
import com.bilibili.bplus.followingcard.api.entity.NewFansLimit;
import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;
import com.bilibili.bplus.followingcard.api.entity.NotificationNewFollowers;
import com.bilibili.bplus.followingcard.api.entity.RecommendFollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.RecommendPoi;
import com.bilibili.bplus.followingcard.api.entity.RelatedCardInfo;
import com.bilibili.bplus.followingcard.api.entity.SearchSuggest;
import com.bilibili.bplus.followingcard.api.entity.TopicFollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.TopicNewEntity;
import com.bilibili.bplus.followingcard.api.entity.TopicNotifyEntity;
import com.bilibili.bplus.followingcard.api.entity.TopicWebBean;
import com.bilibili.bplus.followingcard.api.entity.VoteInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.FollowingDramaResponse;
import com.bilibili.bplus.followingcard.api.entity.cardBean.FollowingTopic;
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCollect;
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper;
import com.bilibili.bplus.followingcard.net.entity.BannerInfo;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.bplus.followingcard.net.entity.ClipVideoCreateInfo;
import com.bilibili.bplus.followingcard.net.entity.DealSetting;
import com.bilibili.bplus.followingcard.net.entity.DealStatus;
import com.bilibili.bplus.followingcard.net.entity.DeleteResult;
import com.bilibili.bplus.followingcard.net.entity.FavourListData;
import com.bilibili.bplus.followingcard.net.entity.FollowStatus;
import com.bilibili.bplus.followingcard.net.entity.FollowingCardPage;
import com.bilibili.bplus.followingcard.net.entity.FollowingDetailInfo;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;
import com.bilibili.bplus.followingcard.net.entity.ImagePublishResponse;
import com.bilibili.bplus.followingcard.net.entity.InviteFollowingInfo;
import com.bilibili.bplus.followingcard.net.entity.MyDealInfo;
import com.bilibili.bplus.followingcard.net.entity.OrderCount;
import com.bilibili.bplus.followingcard.net.entity.ReportResult;
import com.bilibili.bplus.followingcard.net.entity.RepostDealInfo;
import com.bilibili.bplus.followingcard.net.entity.SearchRankList;
import com.bilibili.bplus.followingcard.net.entity.response.ActiveUsersResp;
import com.bilibili.bplus.followingcard.net.entity.response.AttentionResp;
import com.bilibili.bplus.followingcard.net.entity.response.FollowingUploadImageResponse;
import com.bilibili.bplus.followingcard.net.entity.response.RcmdTopicResp;
import com.bilibili.bplus.followingcard.net.entity.response.TopicSearchResp;
import com.bilibili.bplus.followingcard.net.entity.response.TransmitResp;
import com.bilibili.bplus.followingcard.net.entity.response.UserSearchResp;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The following feed's API: its cards, topics, votes, follows, likes, reposts, reports and the
 * deal (lottery) and clip-video calls that FollowingNetApi makes. Reads are GETs and changes are
 * form POSTs; every answer is the API's general response around the named data.
 */
@BaseUrl("https://api.vc.example")
public interface FollowingApiService {

    @GET("/dynamic_svr/v1/dynamic_svr/get_new_following_info")
    ApiCall<GeneralResponse<FollowingInfo>> getNewFollowingInfo(@Query("uid") long uid,
            @Query("refresh_type") String refreshType,
            @Query("last_exposured_time") long lastExposuredTime,
            @Query("page_size") int pageSize,
            @Query("page_tab") String pageTab,
            @Query("offset") long offset,
            @Query("top_tabs_version") int topTabsVersion,
            @Query("ad_extra") String adExtra,
            @Query("au_type") String auType);

    @GET("/dynamic_svr/v1/dynamic_svr/get_hot_following_info")
    ApiCall<GeneralResponse<FollowingInfo>> getHotFollowingInfo(@Query("uid") long uid,
            @Query("meta_data") String metaData,
            @Query("refresh_type") int refreshType,
            @Query("offset_dynamic_id") long offsetDynamicId);

    @GET("/dynamic_svr/v1/dynamic_svr/get_no_login_new_following_info")
    ApiCall<GeneralResponse<FollowingInfo>> getNoLoginNewFollowingInfo(@Query("uid") long uid,
            @Query("refresh_type") String refreshType,
            @Query("page_size") int pageSize,
            @Query("topic_id") long topicId);

    @GET("/dynamic_svr/v1/dynamic_svr/get_topic_list")
    ApiCall<GeneralResponse<TopicFollowingInfo>> getTopicList(@Query("page_tab") String pageTab,
            @Query("uid") long uid,
            @Query("refresh_type") String refreshType,
            @Query("page_type") String pageType,
            @Query("topic_name") String topicName,
            @Query("page_size") int pageSize,
            @Query("extra") String extra,
            @Query("top_tabs_version") int topTabsVersion);

    @GET("/dynamic_svr/v1/dynamic_svr/great_dynamic")
    ApiCall<GeneralResponse<FollowingGreatDynamic>> greatDynamic(@Query("current_pid") long currentPid,
            @Query("last_exposured_time") long lastExposuredTime,
            @Query("page_size") int pageSize,
            @Query("au_type") String auType);

    @GET("/dynamic_svr/v1/dynamic_svr/get_vertical_search")
    ApiCall<GeneralResponse<FollowingInfoVerticalSearch>> getVerticalSearch(@Query("kw") String kw,
            @Query("page_size") int pageSize,
            @Query("start_page") int startPage);

    @GET("/dynamic_svr/v1/dynamic_svr/lbs_nearby")
    ApiCall<GeneralResponse<FollowingInfo>> lbsNearby(@Query("longitude") double longitude,
            @Query("latitude") double latitude,
            @Query("refresh_type") String refreshType,
            @Query("page_size") int pageSize,
            @Query("meta_data") String metaData,
            @Query("curuid") int curuid);

    @GET("/dynamic_svr/v1/dynamic_svr/lbs_nearby")
    ApiCall<GeneralResponse<FollowingInfo>> lbsNearby(@Query("longitude") double longitude,
            @Query("latitude") double latitude,
            @Query("refresh_type") String refreshType,
            @Query("page_size") int pageSize);

    @GET("/dynamic_svr/v1/dynamic_svr/nearby_dynamic_num")
    ApiCall<GeneralResponse<NearlyNumCard>> nearbyDynamicNum(@Query("d_latitude") double dLatitude,
            @Query("d_longitude") double dLongitude);

    @GET("/dynamic_svr/v1/dynamic_svr/lbs_poi")
    ApiCall<GeneralResponse<FollowingInfo>> lbsPoi(@Query("kw") String kw,
            @Query("curuid") int curuid,
            @Query("refresh_type") String refreshType,
            @Query("page_size") int pageSize);

    @GET("/dynamic_svr/v1/dynamic_svr/get_poi_pic")
    ApiCall<GeneralResponse<LBSPoiPic>> getPoiPic(@Query("poi_id") String poiId,
            @Query("uid") int uid);

    @GET("/dynamic_svr/v1/dynamic_svr/get_new_following_count")
    ApiCall<GeneralResponse<FollowingInfo>> getNewFollowingCount(@Query("uid") long uid,
            @Query("offset") long offset);

    @GET("/dynamic_svr/v1/dynamic_svr/get_user_following_info")
    ApiCall<GeneralResponse<RecommendFollowingInfo>> getUserFollowingInfo(@Query("topic_id") long topicId,
            @Query("last_exposured_time") long lastExposuredTime,
            @Query("offset") long offset,
            @Query("page_size") int pageSize,
            @Query("page_tab") String pageTab,
            @Query("top_tabs_version") int topTabsVersion,
            @Query("ad_extra") String adExtra,
            @Query("au_type") String auType);

    @GET("/dynamic_svr/v1/dynamic_svr/get_recommend_following_info")
    ApiCall<GeneralResponse<RecommendFollowingInfo>> getRecommendFollowingInfo(@Query("uid") long uid,
            @Query("page_size") int pageSize,
            @Query("curuid") int curuid,
            @Query("meta_data") String metaData);

    @GET("/dynamic_svr/v1/dynamic_svr/get_live_list")
    ApiCall<GeneralResponse<LiveContent>> getLiveList(@Query("host_uid") long hostUid,
            @Query("network") String network,
            @Query("device") String device);

    @GET("/dynamic_svr/v1/dynamic_svr/get_hot_topic")
    ApiCall<GeneralResponse<HotTopic>> getHotTopic();

    @GET("/dynamic_svr/v1/dynamic_svr/get_hot_topic_with_pic")
    ApiCall<GeneralResponse<HotTopic>> getHotTopicWithPic();

    @GET("/dynamic_svr/v1/dynamic_svr/get_topic_new_detail")
    ApiCall<GeneralResponse<TopicNewEntity>> getTopicNewDetail();

    @GET("/dynamic_svr/v1/dynamic_svr/get_topic_follow_notify")
    ApiCall<GeneralResponse<TopicNotifyEntity>> getTopicFollowNotify();

    @GET("/dynamic_svr/v1/dynamic_svr/get_notification")
    ApiCall<GeneralResponse<NotificationInfo>> getNotification();

    @GET("/dynamic_svr/v1/dynamic_svr/get_notification_followers")
    ApiCall<GeneralResponse<NotificationNewFollowers>> getNotificationFollowers();

    @GET("/dynamic_svr/v1/dynamic_svr/get_vote_info")
    ApiCall<GeneralResponse<VoteInfo>> getVoteInfo(@Query("vote_id") long voteId);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/do_vote")
    ApiCall<GeneralResponse<EmptyData>> doVote(@Field("vote_id") long voteId,
            @Field("vote_type") int voteType,
            @Field("vote_items") List<Integer> voteItems);

    @GET("/dynamic_svr/v1/dynamic_svr/is_new_fans_dot")
    ApiCall<GeneralResponse<NewFansLimit>> isNewFansDot(@Query("statstr") String statstr);

    @GET("/dynamic_svr/v1/dynamic_svr/suggest")
    ApiCall<GeneralResponse<SearchSuggest>> suggest(@Query("kw") String kw,
            @Query("type") int type);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/not_interest")
    ApiCall<GeneralResponse<Void>> notInterest(@Field("uid") long uid,
            @Field("id") long id);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/follow_user")
    ApiCall<GeneralResponse<List<Void>>> followUser(@Field("uid") long uid,
            @Field("follow_uid") long followUid,
            @Field("au_type") int auType);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/follow_all_user")
    ApiCall<GeneralResponse<BatchConcerned<List<Integer>>>> followAllUser(@Field("uids") int[] uids,
            @Field("delay_sec") int delaySec,
            @Field("au_type") int auType,
            @Field("batch_id") String batchId);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/unfollow_user")
    ApiCall<GeneralResponse<List<Void>>> unfollowUser(@Field("uid") long uid,
            @Field("follow_uid") long followUid,
            @Field("au_type") int auType);

    @POST("/dynamic_svr/v1/dynamic_svr/upload_following_images")
    ApiCall<GeneralResponse<FollowingUploadImageResponse>> uploadFollowingImages(@Body RequestBody body);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/bind_location_cover")
    ApiCall<GeneralResponse<List<Void>>> bindLocationCover(@FieldMap Map<String, Object> params);

    @GET("/dynamic_svr/v1/dynamic_svr/get_follow_info_with_pattern")
    ApiCall<GeneralResponse<FollowingDetailInfo>> getFollowInfoWithPattern(@Query("host_uid") long hostUid,
            @Query("dyn_id") long dynId,
            @Query("card_id") long cardId,
            @Query("last_exposured_time") long lastExposuredTime,
            @Query("page_size") int pageSize,
            @Query("au_type") String auType,
            @Query("action_type") String actionType,
            @Query("ad_extra") String adExtra,
            @Query("page_tab") String pageTab,
            @Query("pattern") String pattern);

    @GET("/dynamic_svr/v1/dynamic_svr/get_follow_info")
    ApiCall<GeneralResponse<FollowingDetailInfo>> getFollowInfo(@Query("host_uid") long hostUid,
            @Query("dyn_id") long dynId,
            @Query("card_id") long cardId,
            @Query("last_exposured_time") long lastExposuredTime,
            @Query("page_size") int pageSize,
            @Query("au_type") String auType,
            @Query("action_type") String actionType,
            @Query("ad_extra") String adExtra,
            @Query("page_tab") String pageTab);

    @FormUrlEncoded
    /** As FollowingRepostPresenter sends a repost; its mentions' places go as ctrl. */
    @POST("/dynamic_svr/v1/dynamic_svr/repost_following")
    ApiCall<GeneralResponse<TransmitResp>> repostFollowing(@Field("dyn_id") long dynId,
            @Field("uid") long uid,
            @Field("dyn_type") int dynType,
            @Field("at_reply_uid") long atReplyUid,
            @Field("origin_dyn_id") String originDynId,
            @Field("content") String content,
            @Field("extension") String extension,
            @Field("au_type") int auType,
            @Field("topic_id") long topicId,
            @Field("ctrl") String ctrl);

    @FormUrlEncoded
    /** As RepostUploadTask sends a text dynamic: the poster, type 4 (text), the text, its mentions and controls, its extension. */
    @POST("/dynamic_svr/v1/dynamic_svr/create_following")
    ApiCall<GeneralResponse<TransmitResp>> createFollowing(@Field("uid") long uid,
            @Field("dynamic_id") long dynamicId,
            @Field("type") int type,
            @Field("rid") long rid,
            @Field("content") String content,
            @Field("at_uids") String atUids,
            @Field("ctrl") String ctrl,
            @Field("au_type") int auType,
            @Field("topic_id") long topicId,
            @Field("extension") String extension);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/share_repost_following")
    /** As FollowingRepostPresenter shares a content: its id, kind and author, the sharer, the text's mentions, the text, extension, repost code, sketch and control id. */
    ApiCall<GeneralResponse<TransmitResp>> shareRepostFollowing(@Field("rid") long rid,
            @Field("type") int type,
            @Field("uid") long uid,
            @Field("sharer_uid") long sharerUid,
            @Field("ctrl") String ctrl,
            @Field("content") String content,
            @Field("extension") String extension,
            @Field("repost_code") long repostCode,
            @Field("sketch") String sketch,
            @Field("ctrl_id") String ctrlId);

    @GET("/dynamic_svr/v1/dynamic_svr/check_user_enable")
    ApiCall<GeneralResponse<CheckResult>> checkUserEnable(@Query("uid") long uid,
            @Query("dyn_id") long dynId,
            @Query("type") String type);

    @GET("/dynamic_svr/v1/dynamic_svr/get_repost_list")
    ApiCall<GeneralResponse<FollowingCardPage>> getRepostList(@Query("dyn_id") long dynId,
            @Query("since_id") String sinceId);

    @GET("/dynamic_svr/v1/dynamic_svr/get_favour_list")
    ApiCall<GeneralResponse<FavourListData>> getFavourList(@Query("dyn_id") long dynId,
            @Query("uid") long uid,
            @Query("follow") int follow,
            @Query("page") long page,
            @Query("page_size") int pageSize,
            @Query("type") int type,
            @Query("timestamp") long timestamp);

    @GET("/dynamic_svr/v1/dynamic_svr/up_is_followed")
    ApiCall<GeneralResponse<FollowStatus>> upIsFollowed(@Query("uid") long uid);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/report")
    ApiCall<GeneralResponse<ReportResult>> report(@Field("reason") int reason,
            @Field("score") int score,
            @Field("uid") long uid,
            @Field("dyn_id") long dynId,
            @Field("title") String title,
            @Field("type") int type,
            @Field("extension") String extension,
            @Field("extra_url") String extraUrl,
            @Field("au_type") String auType);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/delete_dynamic")
    ApiCall<GeneralResponse<DeleteResult>> deleteDynamic(@Field("dyn_id") long dynId);

    @GET("/dynamic_svr/v1/dynamic_svr/get_attention_user_info")
    ApiCall<GeneralResponse<AttentionResp>> getAttentionUserInfo(@Query("page") int page,
            @Query("page_size") int pageSize);

    @GET("/dynamic_svr/v1/dynamic_svr/get_history_following_info")
    ApiCall<GeneralResponse<FollowingInfo>> getHistoryFollowingInfo(@Query("uid") long uid,
            @Query("annual_dyn_id") long annualDynId,
            @Query("annual_year") String annualYear,
            @Query("offset") int offset,
            @Query("page_tab") String pageTab,
            @Query("top_tabs_version") int topTabsVersion,
            @Query("ad_extra") String adExtra,
            @Query("au_type") String auType);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/like")
    ApiCall<GeneralResponse<FollowingLikeState>> like(@Field("dyn_id") long dynId,
            @Field("uid") long uid,
            @Field("cancel") int cancel,
            @Field("goods_id") long goodsId,
            @Field("mode") int mode,
            @Field("type") int type);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/recommend_report")
    ApiCall<GeneralResponse<Void>> recommendReport(@Field("type") int type,
            @Field("u_id") long uId,
            @Field("r_id") long rId,
            @Field("source") int source);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/new_video_clip")
    ApiCall<GeneralResponse<ClipVideoCreateInfo>> newVideoClip(@Field("name") String name,
            @Field("cid") String cid,
            @Field("cid2") String cid2,
            @Field("av_id") String avId,
            @Field("encrypted_input") String encryptedInput,
            @Field("title") int title,
            @Field("input_type") String inputType,
            @Field("aid") String aid,
            @Field("start_time") float startTime,
            @Field("end_time") float endTime,
            @Field("part_num") String partNum,
            @Field("split_index") int splitIndex,
            @Field("display_id") String displayId,
            @Field("extra_info") String extraInfo);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/init_new_clip_video")
    ApiCall<ResponseBody> initNewClipVideo(@Field("name") String name);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/finish_complete_upload")
    ApiCall<ResponseBody> finishCompleteUpload(@Field("clip_video_id") long clipVideoId,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/upload_video_alert")
    ApiCall<GeneralResponse<List<Void>>> uploadVideoAlert(@Field("avid") long avid,
            @Field("desktop_media_fd") int desktopMediaFd,
            @Field("device") String device,
            @Field("computer_program") String computerProgram);

    @GET("/dynamic_svr/v1/dynamic_svr/get_follow_drama")
    ApiCall<FollowingDramaResponse> getFollowDrama();

    @GET("/dynamic_svr/v1/dynamic_svr/user_search")
    ApiCall<GeneralResponse<UserSearchResp>> userSearch(@Query("keyword") String keyword,
            @Query("user_type") int userType,
            @Query("order_sort") int orderSort,
            @Query("order") String order,
            @Query("highlight") int highlight,
            @Query("search_type") String searchType,
            @Query("page") int page,
            @Query("pagesize") int pagesize);

    @GET("/dynamic_svr/v1/dynamic_svr/get_rcmd_topic")
    ApiCall<GeneralResponse<RcmdTopicResp>> getRcmdTopic();

    @GET("/dynamic_svr/v1/dynamic_svr/get_active_users")
    ApiCall<GeneralResponse<ActiveUsersResp>> getActiveUsers(@Query("uid") long uid,
            @Query("refresh_type") String refreshType);

    @GET("/dynamic_svr/v1/dynamic_svr/get_topic_web")
    ApiCall<GeneralResponse<TopicWebBean>> getTopicWeb(@Query("uid") long uid,
            @Query("refresh_type") String refreshType);

    @GET("/dynamic_svr/v1/dynamic_svr/change_recommended_list")
    ApiCall<GeneralResponse<FollowingInfo>> changeRecommendedList();

    @GET("/dynamic_svr/v1/dynamic_svr/topic_search")
    ApiCall<GeneralResponse<TopicSearchResp>> topicSearch(@Query("kw") String kw,
            @Query("sort") int sort);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/following_report")
    ApiCall<GeneralResponse<Void>> followingReport(@Field("oid_type") int oidType,
            @Field("scene") int scene,
            @Field("topic_id") long topicId,
            @Field("dyn_id") long dynId,
            @Field("reason") int reason,
            @Field("reason_ext") String reasonExt);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/set_top_topic")
    ApiCall<GeneralResponse<Void>> setTopTopic(@Field("topic_id") String topicId);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/request_follow_topic")
    ApiCall<GeneralResponse<FollowingTopic>> requestFollowTopic(@Field("page_size") int pageSize,
            @Field("topic_limit") int topicLimit);

    @GET("/dynamic_svr/v1/dynamic_svr/get_search_ranks")
    ApiCall<GeneralResponse<SearchRankList>> getSearchRanks();

    @GET("/dynamic_svr/v1/dynamic_svr/get_deal_following_cards")
    ApiCall<GeneralResponse<DealFollowingInfo>> getDealFollowingCards(@Query("type") String type,
            @Query("page_size") int pageSize,
            @Query("page_tab") String pageTab);

    @GET("/dynamic_svr/v1/dynamic_svr/get_all_elect_invite_order")
    ApiCall<GeneralResponse<InviteFollowingInfo>> getAllElectInviteOrder(@Query("page_size") int pageSize,
            @Query("uid") long uid);

    @GET("/dynamic_svr/v1/dynamic_svr/get_elect_invite_order_count")
    ApiCall<GeneralResponse<OrderCount>> getElectInviteOrderCount();

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/refused_elect_invite")
    ApiCall<GeneralResponse<Void>> refusedElectInvite(@Field("feed_id") long feedId);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/refused_elect_invite")
    ApiCall<GeneralResponse<Void>> refusedElectInvite(@Field("space_id") long spaceId,
            @Field("mid") long mid);

    @GET("/dynamic_svr/v1/dynamic_svr/get_my_deal_info")
    ApiCall<GeneralResponse<MyDealInfo>> getMyDealInfo();

    @GET("/dynamic_svr/v1/dynamic_svr/get_repost_deal_info")
    ApiCall<GeneralResponse<RepostDealInfo>> getRepostDealInfo(@Query("page") int page);

    @GET("/dynamic_svr/v1/dynamic_svr/get_my_deal_setting")
    ApiCall<GeneralResponse<DealSetting>> getMyDealSetting();

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/set_my_deal_setting")
    ApiCall<GeneralResponse<Void>> setMyDealSetting(@Field("setting_code") int settingCode,
            @Field("value") int value);

    @GET("/dynamic_svr/v1/dynamic_svr/get_deal_setting_status")
    ApiCall<GeneralResponse<DealStatus>> getDealSettingStatus();

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/check_deal_task")
    ApiCall<GeneralResponse<Void>> checkDealTask(@Field("space_id") long spaceId);

    @GET("/dynamic_svr/v1/dynamic_svr/get_banner_info")
    ApiCall<GeneralResponse<List<BannerInfo>>> getBannerInfo();

    @GET("/dynamic_svr/v1/dynamic_svr/get_recommended_poi")
    ApiCall<GeneralResponse<RecommendPoi>> getRecommendedPoi(@Query("lat") double lat,
            @Query("lng") double lng);

    @GET("/dynamic_svr/v1/dynamic_svr/nearby_location")
    ApiCall<GeneralResponse<LocationInfo>> nearbyLocation(@Query("lat") double lat,
            @Query("lng") double lng,
            @Query("page") int page,
            @Query("page_size") int pageSize);

    @GET("/dynamic_svr/v1/dynamic_svr/get_home_next_browser_cards")
    ApiCall<GeneralResponse<FollowingInfo>> getHomeNextBrowserCards(@Query("uid") long uid,
            @Query("last_exposured_time") long lastExposuredTime,
            @Query("page_size") int pageSize,
            @Query("au_type") String auType,
            @Query("topic_name") String topicName);

    @GET("/dynamic_svr/v1/dynamic_svr/get_hot_next_browser_cards")
    ApiCall<GeneralResponse<FollowingInfo>> getHotNextBrowserCards(@Query("uid") long uid,
            @Query("refresh_type") String refreshType,
            @Query("page_size") int pageSize,
            @Query("au_type") String auType,
            @Query("topic_name") long topicName);

    @GET("/dynamic_svr/v1/dynamic_svr/get_no_login_next_browser_cards")
    ApiCall<GeneralResponse<FollowingInfo>> getNoLoginNextBrowserCards(@Query("uid") long uid,
            @Query("refresh_type") String refreshType,
            @Query("au_type") String auType,
            @Query("topic_id") long topicId);

    @GET("/dynamic_svr/v1/dynamic_svr/get_topic_next_browser_cards")
    ApiCall<GeneralResponse<FollowingInfo>> getTopicNextBrowserCards(@Query("uid") long uid,
            @Query("refresh_type") String refreshType,
            @Query("last_exposured_time") long lastExposuredTime,
            @Query("page_size") int pageSize,
            @Query("au_type") String auType);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/add_new_painting_collection")
    ApiCall<GeneralResponse<List<Void>>> addNewPaintingCollection(@Field("uid") long uid);

    @GET("/dynamic_svr/v1/dynamic_svr/is_collection")
    ApiCall<GeneralResponse<PaintingCollect>> isCollection(@Query("uid") long uid);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/delete_collected_item")
    ApiCall<GeneralResponse<List<Void>>> deleteCollectedItem(@Field("biz_type") int bizType,
            @Field("uid") long uid);

    @GET("/dynamic_svr/v1/dynamic_svr/get_dynamic_detail")
    ApiCall<GeneralResponse<FollowingDetailInfo>> getDynamicDetail(@Query("uid") long uid,
            @Query("dynamic_id") long dynamicId,
            @Query("type") long type,
            @Query("rid") long rid,
            @Query("flag") int flag,
            @Query("play_params") String playParams,
            @Query("from") String from,
            @Query("page_name") String pageName,
            @Query("source") String source);

    @GET("/dynamic_svr/v1/dynamic_svr/get_related_card_info")
    ApiCall<GeneralResponse<RelatedCardInfo>> getRelatedCardInfo(@Query("uid") long uid,
            @Query("dyn_id") long dynId,
            @Query("limit_num") int limitNum,
            @Query("excluded_dyn_id") long excludedDynId);

    @GET("/dynamic_svr/v1/dynamic_svr/get_topic_list")
    ApiCall<GeneralResponse<TopicFollowingInfo>> getTopicList(@Query("access_key") String accessKey,
            @Query("offset") String offset,
            @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/dynamic_svr/v1/dynamic_svr/publish_image_following")
    ApiCall<GeneralResponse<ImagePublishResponse>> publishImageFollowing(@Field("dyn_type") int dynType,
            @Field("content") String content,
            @Field("pic_list") String picList,
            @Field("pictures") String pictures,
            @Field("description") String description,
            @Field("title") String title,
            @Field("cover_ids") String coverIds,
            @Field("goods_list") String goodsList,
            @Field("from") int from,
            @Field("extension") String extension);

    @GET("/dynamic_svr/v1/dynamic_svr/search_location")
    ApiCall<GeneralResponse<LocationInfo>> searchLocation(@Query("lat") double lat,
            @Query("lng") double lng,
            @Query("keyword") String keyword,
            @Query("page") int page,
            @Query("page_size") int pageSize);
}

/*
 * Static gateway from the dynamic-feed screens to the server. Nearly every method gets a
 * FollowingApiService from ServiceFactory and sends one request; subscribeUser uses
 * TagSubscribeApi instead. Methods come in two shapes. Synchronous ones call execute(), pass the
 * response to getGeneralBody and return its result, so they block the calling thread and report
 * failures through the declared exceptions. Asynchronous ones call enqueue and deliver the result
 * to the caller's callback. Some calls first pass through applyRetryPolicy, which installs a
 * GeneralResponseConverter. The class has no fields, so calls share no state and need no set
 * order.
 */
package com.bilibili.bplus.followingcard.net;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.NetworkMonitor;
import app.player.GeneralResponseConverter;
import app.player.ApiCall;

import com.bilibili.api.BiliApiException;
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
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

import static app.player.ResponseHelper.getGeneralBody;

public class FollowingNetApi {

    /**
     * Fetches one page of the signed-in feed for uid, paged by offset and lastExposuredTime.
     * Besides the caller's arguments it sends GoodsCardHelper.getStringOrEmpty(), inserted between
     * topTabsVersion and auType, so callers never supply that value.
     */
    public static FollowingInfo getNewFollowingInfo2(long uid, String refreshType, long lastExposuredTime,
                                                     int pageSize, String pageTab, long offset, int topTabsVersion, String auType) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        // execute() must finish before getGeneralBody can unwrap the reply, so this call blocks
        // until the server answers; parse, IO, HTTP and API errors propagate to the caller
        // unchanged.
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class)
                .getNewFollowingInfo(uid, refreshType, lastExposuredTime, pageSize, pageTab, offset, topTabsVersion, GoodsCardHelper.getStringOrEmpty(), auType).execute());
    }

    /**
     * The hot feed that a signed-out user sees: refreshType 1 asks for the first page, 0 for the
     * page after offsetDynamicId.
     */
    public static FollowingInfo getHotFollowingInfo(long uid, String metaData, int refreshType, long offsetDynamicId) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        // Unlike the other feed calls, refreshType is an int here and is passed to the service as
        // it is, together with the opaque metaData string.
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class)
                .getHotFollowingInfo(uid, metaData, refreshType, offsetDynamicId).execute());
    }

    /**
     * Signed-out variant keyed by topicId: it sends no offset, no exposure time and no
     * GoodsCardHelper value, only uid, refreshType, pageSize and topicId.
     */
    public static FollowingInfo getNoLoginNewFollowingInfo2(long uid, String refreshType, int pageSize, long topicId) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class)
                .getNoLoginNewFollowingInfo(uid, refreshType, pageSize, topicId).execute());
    }

    /**
     * refreshType may be null and is forwarded without a default, so the service call decides how
     * a missing value is sent; extra and topTabsVersion also pass through untouched.
     */
    public static TopicFollowingInfo getTopicList2(String pageTab, long uid, @Nullable String refreshType, String pageType, String topicName, int pageSize, String extra, int topTabsVersion) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getTopicList(pageTab, uid, refreshType, pageType, topicName, pageSize, extra, topTabsVersion).execute());
    }

    /**
     * Pages by currentPid plus lastExposuredTime rather than by an offset, and returns a
     * FollowingGreatDynamic instead of the FollowingInfo used by most feed calls.
     */
    public static FollowingGreatDynamic getGreatDynamic(long currentPid, long lastExposuredTime, int pageSize, String auType) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).greatDynamic(currentPid, lastExposuredTime, pageSize, auType).execute());
    }

    /**
     * Keyword search over dynamics, paged by startPage and pageSize; the keyword is not checked
     * here, so an empty or null kw reaches the service as it is.
     */
    public static FollowingInfoVerticalSearch getVerticalSearch2(String kw, int pageSize, int startPage) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getVerticalSearch(kw, pageSize, startPage).execute());
    }

    /**
     * The longer lbsNearby overload: same position and paging as getLbsNearby, plus metaData and
     * curuid for pages after the first.
     */
    public static FollowingInfo getLbsNearbyPage(double longitude, double latitude, String refreshType, int pageSize, String metaData, int curuid) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class)
                .lbsNearby(longitude, latitude, refreshType, pageSize, metaData, curuid).execute());
    }

    /**
     * Shorter lbsNearby overload with no metaData or curuid; longitude comes before latitude, as
     * in getLbsNearbyPage.
     */
    public static FollowingInfo getLbsNearby(double longitude, double latitude, String refreshType, int pageSize) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class)
                .lbsNearby(longitude, latitude, refreshType, pageSize).execute());
    }

    /**
     * Takes latitude before longitude, the reverse of the two lbsNearby wrappers above, and passes
     * them on in that order, so callers must not swap them.
     */
    public static NearlyNumCard getNearbyDynamicNum(double dLatitude, double dLongitude) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).nearbyDynamicNum(dLatitude, dLongitude).execute());
    }

    /**
     * Dynamics posted at a place found by keyword kw. curuid is an int here, while the feed calls
     * take a long uid.
     */
    public static FollowingInfo getLbsPoi(String kw, int curuid, String refreshType, int pageSize) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).lbsPoi(kw, curuid, refreshType, pageSize).execute());
    }

    /**
     * Pictures for one point of interest, identified by the string poiId; uid is an int in this
     * call.
     */
    public static LBSPoiPic getPoiPic2(String poiId, int uid) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getPoiPic(poiId, uid).execute());
    }

    /**
     * Reuses the FollowingInfo type to carry the count of new items for uid after offset.
     */
    public static FollowingInfo getNewFollowingCount2(long uid, long offset) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getNewFollowingCount(uid, offset).execute());
    }

    /**
     * Same extra GoodsCardHelper value as getNewFollowingInfo2, here placed between topTabsVersion
     * and auType of getUserFollowingInfo; the reply is a RecommendFollowingInfo.
     */
    public static RecommendFollowingInfo getUserFollowingInfo2(long topicId, long lastExposuredTime, long offset, int pageSize, String pageTab, int topTabsVersion, String auType) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class)
                .getUserFollowingInfo(topicId, lastExposuredTime, offset, pageSize, pageTab, topTabsVersion, GoodsCardHelper.getStringOrEmpty(), auType).execute());
    }

    /**
     * Recommended users or cards for uid, with curuid and metaData passed straight through and
     * pageSize limiting the batch.
     */
    public static RecommendFollowingInfo getRecommendFollowingInfo2(long uid, int pageSize, int curuid, String metaData) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getRecommendFollowingInfo(uid, pageSize, curuid, metaData).execute());
    }

    /**
     * Asynchronous; besides hostUid the request carries the device's network label from
     * getNetworkType and the device model string from Build.MODEL.
     */
    public static void loadLiveList(long hostUid, ApiCallback<LiveContent> callback) {
        ServiceFactory.create(FollowingApiService.class).getLiveList(hostUid, getNetworkType(), Build.MODEL).enqueue(callback);
    }

    /**
     * Maps the NetworkMonitor code to the label sent with the live list request: codes 1 and 5
     * give "wifi", code 2 gives "mobile", and any other code gives an empty string.
     */
    private static String getNetworkType() {
        String network = "";
        // For example, a code of 5 falls through the shared case with 1 and returns "wifi", while
        // 3 reaches default and leaves network as "".
        switch (NetworkMonitor.getInstance().getNetworkType()) {
            case 1:
            case 5:
                network = "wifi";
                break;
            case 2:
                network = "mobile";
                break;
            default:
                break;
        }
        return network;
    }

    /**
     * Asynchronous hot-topic list without pictures; loadHotTopicWithPic and getHotTopicWithPic2
     * use a different service method.
     */
    public static void loadHotTopic(ApiCallback<HotTopic> callback) {
        ServiceFactory.create(FollowingApiService.class).getHotTopic().enqueue(callback);
    }

    /**
     * Asynchronous form of getHotTopicWithPic2: same service call, with the result sent to the
     * callback instead of being returned.
     */
    public static void loadHotTopicWithPic(ApiCallback<HotTopic> callback) {
        ServiceFactory.create(FollowingApiService.class).getHotTopicWithPic().enqueue(callback);
    }

    /**
     * Blocking form of loadHotTopicWithPic; it returns the unwrapped HotTopic or throws.
     */
    public static HotTopic getHotTopicWithPic2() throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getHotTopicWithPic().execute());
    }

    public static TopicNewEntity getTopicNewDetail2() throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getTopicNewDetail().execute());
    }

    /**
     * Fire-and-callback fetch of topic follow notifications; nothing is returned to the caller
     * directly.
     */
    public static void loadTopicFollowNotify(ApiCallback<TopicNotifyEntity> callback) {
        ServiceFactory.create(FollowingApiService.class).getTopicFollowNotify().enqueue(callback);
    }

    public static NotificationInfo getNotification2() throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getNotification().execute());
    }

    public static NotificationNewFollowers getNotificationFollowers2() throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getNotificationFollowers().execute());
    }

    public static VoteInfo getVoteInfo2(long voteId) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getVoteInfo(voteId).execute());
    }

    /**
     * voteType is passed before voteItems because the service method takes them in that order, the
     * reverse of this method's own signature; voteItems must be non-null.
     */
    public static EmptyData doVote2(long voteId, @NonNull List<Integer> voteItems, int voteType) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).doVote(voteId, voteType, voteItems).execute());
    }

    /**
     * Sends statstr unchanged and returns the NewFansLimit reply.
     */
    public static NewFansLimit isNewFansDot2(String statstr) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).isNewFansDot(statstr).execute());
    }

    /**
     * The service's second argument is fixed at 1; only the keyword varies between calls.
     */
    public static SearchSuggest getSearchSuggest(String kw) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).suggest(kw, 1).execute());
    }

    /**
     * Fire-and-forget: enqueue() gets no callback, so the caller learns neither success nor
     * failure.
     */
    public static void markNotInterest(long uid, long id) {
        ServiceFactory.create(FollowingApiService.class).notInterest(uid, id).enqueue();
    }

    /**
     * Follows followUid, choosing auType from the current trace page tab instead of taking it from
     * the caller.
     */
    public static void followUserOnTab(long uid, long followUid, ApiCallback<List<Void>> callback) {
        String pageTab = FollowingTracePageTab.INSTANCE.getPageTab();
        int auType;
        // A switch on a String compares with equals, so only the exact tabs "hot" (85) and "topic"
        // (55) get their own value; any other tab, such as "all", gets 96.
        switch (pageTab) {
            case "hot":
                auType = 85;
                break;
            case "topic":
                auType = 55;
                break;
            default:
                auType = 96;
                break;
        }
        // Delegates to followUser2 so that tab-based and explicit auType follows go through one
        // request path.
        followUser2(uid, followUid, callback, auType);
    }

    /**
     * Asynchronous follow with an explicit auType; the callback receives a List<Void>, so success
     * carries no data.
     */
    public static void followUser2(long uid, long followUid, ApiCallback<List<Void>> callback, int auType) {
        ServiceFactory.create(FollowingApiService.class).followUser(uid, followUid, auType).enqueue(callback);
    }

    /**
     * Follows several users at once: uids is an int array, not long, and delaySec and batchId are
     * forwarded unchanged; the result lists Integers.
     */
    public static void followAllUsers(int[] uids, int delaySec, String batchId, ApiCallback<BatchConcerned<List<Integer>>> callback, int auType) {
        ServiceFactory.create(FollowingApiService.class).followAllUser(uids, delaySec, auType, batchId).enqueue(callback);
    }

    /**
     * Mirror of followUserOnTab: the same tab-to-auType table ("hot" 85, "topic" 55, otherwise 96)
     * feeds unfollowUser2.
     */
    public static void unfollowUserOnTab(long uid, long followUid, ApiCallback<List<Void>> callback) {
        String pageTab = FollowingTracePageTab.INSTANCE.getPageTab();
        int auType;
        switch (pageTab) {
            case "hot":
                auType = 85;
                break;
            case "topic":
                auType = 55;
                break;
            default:
                auType = 96;
                break;
        }
        unfollowUser2(uid, followUid, callback, auType);
    }

    /**
     * Asynchronous unfollow with an explicit auType, the counterpart of followUser2.
     */
    public static void unfollowUser2(long uid, long followUid, ApiCallback<List<Void>> callback, int auType) {
        ServiceFactory.create(FollowingApiService.class).unfollowUser(uid, followUid, auType).enqueue(callback);
    }

    /**
     * Builds a multipart body from the text fields plus one file part and uploads it
     * synchronously. The order of the text parts follows the iteration order of the given map's
     * keySet.
     */
    public static FollowingUploadImageResponse uploadFollowingImages2(File file, String name, Map<String, String> fields) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        // Each map entry becomes a text/plain form field; the file part is added only after the
        // loop, so it comes last in the body.
        for (String key : fields.keySet()) {
            addTextPart(multipartBody, key, fields.get(key));
        }
        MultipartBody body = buildFilePart(multipartBody, name, file, MultipartBody.FORM);
        // This blocking path installs the GeneralResponseConverter through applyRetryPolicy before
        // executing; the asynchronous loadUploadFollowingImages does not.
        return getGeneralBody(applyRetryPolicy(ServiceFactory.create(FollowingApiService.class)
                .uploadFollowingImages(body)).execute());
    }

    /**
     * Same body as uploadFollowingImages2, but enqueued straight away without applyRetryPolicy, so
     * the call keeps its default converter.
     */
    public static void loadUploadFollowingImages(File file, String name, Map<String, String> fields, ApiCallback<FollowingUploadImageResponse> callback) {
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        for (String key : fields.keySet()) {
            addTextPart(multipartBody, key, fields.get(key));
        }
        MultipartBody body = buildFilePart(multipartBody, name, file, MultipartBody.FORM);
        ServiceFactory.create(FollowingApiService.class).uploadFollowingImages(body).enqueue(callback);
    }

    /**
     * The parameter map goes to the service as it is; nothing here checks its keys or value types.
     */
    public static void bindLocationCover2(HashMap<String, Object> stringHashMap, ApiCallback<List<Void>> callback) {
        ServiceFactory.create(FollowingApiService.class).bindLocationCover(stringHashMap).enqueue(callback);
    }

    /**
     * Publishes a picture dynamic asynchronously and also returns the same call object, so the
     * caller holds a reference to the request it started.
     */
    public static ApiCall<GeneralResponse<ImagePublishResponse>> publishImageFollowing2(int dynType, String content, String picList, String pictures, String title, String coverIds, String goodsList, String extension, ApiCallback<ImagePublishResponse> callback) {
        // pictures is passed in two argument slots and 110 is a fixed argument; the caller cannot
        // change either.
        ApiCall<GeneralResponse<ImagePublishResponse>> apiCall = ServiceFactory.create(FollowingApiService.class)
                .publishImageFollowing(dynType, content, picList, pictures, pictures, title, coverIds, goodsList, 110, extension);
        // The converter is set on apiCall before it is enqueued, and the method then returns that
        // same object.
        applyRetryPolicy(apiCall).enqueue(callback);
        return apiCall;
    }

    /**
     * Same as getFollowInfo2 plus a trailing pattern argument; both insert the GoodsCardHelper
     * value before pageTab.
     */
    public static FollowingDetailInfo getFollowInfoWithPattern2(long hostUid, long dynId, long cardId, long lastExposuredTime, int pageSize, String auType, String actionType, String pageTab, String pattern) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class)
                .getFollowInfoWithPattern(hostUid, dynId, cardId, lastExposuredTime, pageSize, auType, actionType, GoodsCardHelper.getStringOrEmpty(), pageTab, pattern).execute());
    }

    /**
     * One dynamic for its detail page: by dynamicId, or (dynamicId 0) by a type and the id of its
     * resource (rid), such as a painting's document id.
     */
    public static FollowingDetailInfo getFollowingDetailInfo(long uid, long dynamicId, long type, long rid, int flag, String playParams, String from, String pageName, String source) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class)
                .getDynamicDetail(uid, dynamicId, type, rid, flag, playParams, from, pageName, source).execute());
    }

    /**
     * Detail-page data for dynId without the pattern argument of getFollowInfoWithPattern2.
     */
    public static FollowingDetailInfo getFollowInfo2(long hostUid, long dynId, long cardId, long lastExposuredTime, int pageSize, String auType, String actionType, String pageTab) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class)
                .getFollowInfo(hostUid, dynId, cardId, lastExposuredTime, pageSize, auType, actionType, GoodsCardHelper.getStringOrEmpty(), pageTab).execute());
    }

    /**
     * Repost request routed through applyRetryPolicy, so its reply is read by a
     * GeneralResponseConverter before it reaches the callback.
     */
    public static void repostFollowing2(long dynId, long uid, int dynType, long atReplyUid, String originDynId, String content, String extension, int auType, long topicId, String pageTab, ApiCallback<TransmitResp> callback) {
        applyRetryPolicy(ServiceFactory.create(FollowingApiService.class).repostFollowing(dynId, uid, dynType, atReplyUid, originDynId, content, extension, auType, topicId, pageTab))
                .enqueue(callback);
    }

    /**
     * Same parameter list as repostFollowing2 but calls createFollowing; it also goes through
     * applyRetryPolicy.
     */
    public static void createFollowing2(long dynId, long uid, int dynType, long atReplyUid, String originDynId, String content, String extension, int auType, long topicId, String pageTab, ApiCallback<TransmitResp> callback) {
        applyRetryPolicy(ServiceFactory.create(FollowingApiService.class).createFollowing(dynId, uid, dynType, atReplyUid, originDynId, content, extension, auType, topicId, pageTab))
                .enqueue(callback);
    }

    /**
     * Unlike repostFollowing2, dynType comes before uid, auType is a String, topicId sits before
     * auType, and no converter is installed.
     */
    public static void shareRepostFollowing2(long dynId, int dynType, long uid, long atReplyUid, String originDynId, String content, String extension, long topicId, String auType, String pageTab, ApiCallback<TransmitResp> callback) {
        ServiceFactory.create(FollowingApiService.class).shareRepostFollowing(dynId, dynType, uid, atReplyUid, originDynId, content, extension, topicId, auType, pageTab)
                .enqueue(callback);
    }

    /**
     * Asks the server whether uid may act on dynId for the given type; the answer arrives as a
     * CheckResult in the callback.
     */
    public static void checkUserEnable2(long uid, long dynId, String type, ApiCallback<CheckResult> callback) {
        ServiceFactory.create(FollowingApiService.class).checkUserEnable(uid, dynId, type).enqueue(callback);
    }

    /**
     * Reposts of dynId, continued from the since_id cursor string.
     */
    public static void loadRepostList(long dynId, String since_id, ApiCallback<FollowingCardPage> callback) {
        ServiceFactory.create(FollowingApiService.class).getRepostList(dynId, since_id).enqueue(callback);
    }

    /**
     * Paged likers of dynId; page is a long, and follow, type and timestamp are passed through
     * untouched.
     */
    public static void loadFavourList(long dynId, long uid, int follow, long page, int pageSize, int type, long timestamp, ApiCallback<FavourListData> callback) {
        ServiceFactory.create(FollowingApiService.class).getFavourList(dynId, uid, follow, page, pageSize, type, timestamp).enqueue(callback);
    }

    /**
     * Asynchronous check of whether uid is followed; getUpFollowStatus sends the same request
     * synchronously.
     */
    public static void loadUpFollowStatus(long uid, ApiCallback<FollowStatus> callback) {
        ServiceFactory.create(FollowingApiService.class).upIsFollowed(uid).enqueue(callback);
    }

    /**
     * Blocking form of loadUpFollowStatus, returning the unwrapped FollowStatus.
     */
    public static FollowStatus getUpFollowStatus(long uid) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).upIsFollowed(uid).execute());
    }

    /**
     * Reports a dynamic; every argument, including extraUrl and the String auType, is forwarded in
     * the same order.
     */
    public static void reportDynamic(int reason, int score, long uid, long dynId, String title, int type, String extension, String extraUrl, String auType, ApiCallback<ReportResult> callback) {
        ServiceFactory.create(FollowingApiService.class).report(reason, score, uid, dynId, title, type, extension, extraUrl, auType).enqueue(callback);
    }

    public static void deleteDynamic2(long dynId, ApiCallback<DeleteResult> callback) {
        ServiceFactory.create(FollowingApiService.class).deleteDynamic(dynId).enqueue(callback);
    }

    /**
     * Paged list of followed users, page and pageSize both ints.
     */
    public static void getAttentionUserInfo2(int page, int pageSize, ApiCallback<AttentionResp> callback) {
        ServiceFactory.create(FollowingApiService.class).getAttentionUserInfo(page, pageSize).enqueue(callback);
    }

    /**
     * History feed paged by an int offset; like the main feed it adds the GoodsCardHelper value
     * before auType.
     */
    public static FollowingInfo getHistoryFollowingInfo2(long uid, long annualDynId, String annualYear, int offset, String pageTab, int topTabsVersion, String auType) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getHistoryFollowingInfo(uid, annualDynId, annualYear, offset, pageTab, topTabsVersion, GoodsCardHelper.getStringOrEmpty(), auType).execute());
    }

    /**
     * cancel is forwarded as an int, so the same call serves both setting and clearing the like,
     * depending on the value given.
     */
    public static void likeDynamic(long dynId, long uid, int cancel, long goodsId, int mode, int type, ApiCallback<FollowingLikeState> callback) {
        ServiceFactory.create(FollowingApiService.class).like(dynId, uid, cancel, goodsId, mode, type).enqueue(callback);
    }

    /**
     * Fire-and-forget with the last argument fixed at 1; the caller gets no result.
     */
    public static void reportRecommend(int type, long uId, long rId) {
        ServiceFactory.create(FollowingApiService.class).recommendReport(type, uId, rId, 1).enqueue();
    }

    /**
     * Adds the file as a form-data part named name, with the file's own name as the filename, and
     * builds the body. It is called after all text parts, since build() ends the body.
     */
    private static MultipartBody buildFilePart(MultipartBody.Builder multipartBody, String name, File file,
                                               MediaType mediaType) {
        // The file's content is wrapped with the given media type; both callers pass
        // MultipartBody.FORM.
        RequestBody body = RequestBody.create(mediaType, file);
        multipartBody.addFormDataPart(name, file.getName(), body);
        // OkHttp's MultipartBody.Builder defaults to multipart/mixed; setting FORM makes the body
        // multipart/form-data.
        multipartBody.setType(MultipartBody.FORM);
        return multipartBody.build();
    }

    /**
     * Public helper that appends one text/plain field with no filename and returns the same
     * builder, so calls can be chained.
     */
    public static MultipartBody.Builder addTextPart(MultipartBody.Builder multipartBody, String key, String value) {
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), value);
        // A null filename makes the part an ordinary form field rather than a file upload.
        multipartBody.addFormDataPart(key, null, body);
        return multipartBody;
    }

    /**
     * Creates a clip from a video source synchronously; cid is passed in two argument slots and
     * the other arguments keep their order.
     */
    public static ClipVideoCreateInfo newVideoClip2(String name, String cid, String avId, String encryptedInput, int title,
                                                    String inputType, String aid, float startTime, float endTime, String partNum, int splitIndex, String displayId, String extraInfo) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        // applyRetryPolicy sets the converter before execute(), so getGeneralBody receives a
        // response read by GeneralResponseConverter.
        return getGeneralBody(applyRetryPolicy(ServiceFactory.create(FollowingApiService.class)
                .newVideoClip(name, cid, cid, avId, encryptedInput, title, inputType,
                        aid, startTime, endTime, partNum, splitIndex, displayId, extraInfo))
                .execute());
    }

    /**
     * Returns the raw Retrofit response, not passed through getGeneralBody, so the caller must
     * check its status and read and close its body itself.
     */
    @Nullable
    public static Response<ResponseBody> initNewClipVideo2(final String name) throws IOException, BiliApiParseException {
        // A null name returns null without sending any request, so callers must expect null both
        // here and for a failed reply.
        return name == null ? null : ServiceFactory.create(FollowingApiService.class).initNewClipVideo(name).execute();
    }

    @Nullable
    public static Response<ResponseBody> finishCompleteUpload2(final long clipVideoId, final String token) throws IOException, BiliApiParseException {
        // Sends only when clipVideoId is positive and token is non-empty; for example, id 0 or
        // token "" returns null without a request.
        return (clipVideoId > 0 && !TextUtils.isEmpty(token))
                ? ServiceFactory.create(FollowingApiService.class).finishCompleteUpload(clipVideoId, token).execute() : null;

    }

    /**
     * Silently skips the request when desktopMediaFd is not positive or device is empty; in that
     * case callback is never invoked.
     */
    public static void uploadVideoAlert2(final long avid, final int desktopMediaFd, String device, final String computerProgram, final OkRetroGeneralCallback<GeneralResponse<List<Void>>> callback) {
        if (desktopMediaFd > 0 && !TextUtils.isEmpty(device)) {
            ServiceFactory.create(FollowingApiService.class).uploadVideoAlert(avid, desktopMediaFd, device, computerProgram).enqueue(callback);
        }
    }

    /**
     * Replaces the call's converter with a GeneralResponseConverter built from the call's own
     * response type, then returns the same call, so it must run before execute or enqueue.
     */
    private static <T> ApiCall<T> applyRetryPolicy(ApiCall<T> apiCall) {
        apiCall.setConverter(new GeneralResponseConverter(apiCall.getResponseType()));
        return apiCall;
    }

    /**
     * Uses an OkRetroGeneralCallback instead of an ApiCallback; the request takes no arguments.
     */
    public static void loadFollowDrama(OkRetroGeneralCallback<FollowingDramaResponse> callback) {
        ServiceFactory.create(FollowingApiService.class).getFollowDrama().enqueue(callback);
    }

    public static UserSearchResp searchUser(String kw) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        // Every argument except kw is fixed, including "totalrank", "dynamic_uname" and a trailing
        // 20, so callers can only change the keyword.
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).userSearch(kw, 0, 0, "totalrank", 0, "dynamic_uname", 0, 20).execute());
    }

    public static void loadRcmdTopic(ApiCallback<RcmdTopicResp> callback) {
        ServiceFactory.create(FollowingApiService.class).getRcmdTopic().enqueue(callback);
    }

    /**
     * Blocking fetch of ActiveUsersResp for uid and refreshType.
     */
    public static ActiveUsersResp getActiveUsers2(long uid, String refreshType) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getActiveUsers(uid, refreshType).execute());
    }

    /**
     * Asynchronous topic web data for uid and refreshType.
     */
    public static void loadTopicWeb(long uid, String refreshType, ApiCallback<TopicWebBean> callback) {
        ServiceFactory.create(FollowingApiService.class).getTopicWeb(uid, refreshType).enqueue(callback);
    }

    /**
     * Blocking request with no arguments; the reply is parsed as a FollowingInfo.
     */
    public static FollowingInfo getChangeRecommendedList() throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).changeRecommendedList().execute());
    }

    /**
     * Topic search with the service's second argument set to 0.
     */
    public static TopicSearchResp searchTopic(String kw) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).topicSearch(kw, 0).execute());
    }

    /**
     * Identical to searchTopic except that the second argument is 1.
     */
    public static TopicSearchResp searchTopicSorted(String kw) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).topicSearch(kw, 1).execute());
    }

    public static void reportFollowing(long topicId, long dynId, int reason, String reasonExt, ApiCallback<Void> callback) {
        // The first two service arguments are fixed at 7 and 1202, and the call goes through
        // applyRetryPolicy before enqueue.
        applyRetryPolicy(ServiceFactory.create(FollowingApiService.class).followingReport(7, 1202, topicId, dynId, reason, reasonExt)).enqueue(callback);
    }

    public static void subscribeUser(Context context, long topicId, ApiCallback<Void> callback) {
        // The account's access key is read from BiliAccount at call time and sent with topicId to
        // TagSubscribeApi, the one service here not built from FollowingApiService.
        String token = BiliAccount.getInstance(context).getAccessKey();
        ServiceFactory.create(TagSubscribeApi.class).subscribe(topicId, token).enqueue(callback);
    }

    /**
     * topicId is a String here, while most other calls take numeric ids.
     */
    public static void setTopTopic2(String topicId, ApiCallback<Void> callback) {
        ServiceFactory.create(FollowingApiService.class).setTopTopic(topicId).enqueue(callback);
    }

    /**
     * The service's first argument is fixed at 10; only topicLimit comes from the caller.
     */
    public static void loadFollowTopic(int topicLimit, ApiCallback<FollowingTopic> callback) {
        ServiceFactory.create(FollowingApiService.class).requestFollowTopic(10, topicLimit).enqueue(callback);
    }

    public static void loadSearchRanks(ApiCallback<SearchRankList> callback) {
        ServiceFactory.create(FollowingApiService.class).getSearchRanks().enqueue(callback);
    }

    public static DealFollowingInfo getDealFollowingCards2(String type, String pageTab) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        // The page size is fixed at 30 inside the call; callers choose only type and pageTab.
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getDealFollowingCards(type, 30, pageTab).execute());
    }

    public static InviteFollowingInfo getAllElectInviteOrder2(long uid) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        // Also fixed at 30, passed before uid.
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getAllElectInviteOrder(30, uid).execute());
    }

    public static OrderCount getElectInviteOrderCount2() throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getElectInviteOrderCount().execute());
    }

    /**
     * Both refuse methods call refusedElectInvite: this one with a single feedId, the next with
     * spaceId and mid, so the argument count selects the service overload.
     */
    public static void refuseElectInvite(long feedId, ApiCallback<Void> callback) throws HttpException {
        ServiceFactory.create(FollowingApiService.class).refusedElectInvite(feedId).enqueue(callback);
    }

    public static void refuseElectInviteForUser(long spaceId, long mid, ApiCallback<Void> callback) throws HttpException {
        ServiceFactory.create(FollowingApiService.class).refusedElectInvite(spaceId, mid).enqueue(callback);
    }

    public static void loadMyDealInfo(ApiCallback<MyDealInfo> callback) {
        ServiceFactory.create(FollowingApiService.class).getMyDealInfo().enqueue(callback);
    }

    public static void loadRepostDealInfo(int page, ApiCallback<RepostDealInfo> callback) {
        ServiceFactory.create(FollowingApiService.class).getRepostDealInfo(page).enqueue(callback);
    }

    public static void loadMyDealSetting(ApiCallback<DealSetting> callback) {
        ServiceFactory.create(FollowingApiService.class).getMyDealSetting().enqueue(callback);
    }

    /**
     * Writes one setting, chosen by settingCode, with an int value; success carries no body.
     */
    public static void setMyDealSetting2(int settingCode, int value, ApiCallback<Void> callback) {
        ServiceFactory.create(FollowingApiService.class).setMyDealSetting(settingCode, value).enqueue(callback);
    }

    public static void loadDealSettingStatus(ApiCallback<DealStatus> callback) {
        ServiceFactory.create(FollowingApiService.class).getDealSettingStatus().enqueue(callback);
    }

    /**
     * Sends spaceId to checkDealTask; the callback gets no data on success.
     */
    public static void checkDealTask2(long spaceId, ApiCallback<Void> callback) {
        ServiceFactory.create(FollowingApiService.class).checkDealTask(spaceId).enqueue(callback);
    }

    /**
     * The callback receives a plain List of BannerInfo rather than a wrapper type.
     */
    public static void loadBannerInfo(ApiCallback<List<BannerInfo>> callback) {
        ServiceFactory.create(FollowingApiService.class).getBannerInfo().enqueue(callback);
    }

    /**
     * Takes latitude before longitude, the same order as getNearbyDynamicNum.
     */
    public static void loadRecommendedPoi(double lat, double lng, ApiCallback<RecommendPoi> callback) {
        ServiceFactory.create(FollowingApiService.class).getRecommendedPoi(lat, lng).enqueue(callback);
    }

    /**
     * Enqueues a paged place search and returns the raw ApiCall, so the caller keeps a reference
     * to the pending request.
     */
    public static ApiCall searchLocation2(double loc_lat, double loc_lng, String kw, int page, int pageSize, ApiCallback<LocationInfo> callback) {
        ApiCall<GeneralResponse<LocationInfo>> apiCall = ServiceFactory.create(FollowingApiService.class).searchLocation(loc_lat, loc_lng, kw, page, pageSize);
        apiCall.enqueue(callback);
        return apiCall;
    }

    /**
     * Paged places near lat and lng; unlike searchLocation2, the call object is not returned.
     */
    public static void loadNearbyLocation(double lat, double lng, int page, int pageSize, ApiCallback<LocationInfo> callback) {
        ServiceFactory.create(FollowingApiService.class).nearbyLocation(lat, lng, page, pageSize).enqueue(callback);
    }

    /**
     * Blocking fetch of further cards for the home browser view, paged by lastExposuredTime;
     * topicName is a String here.
     */
    public static FollowingInfo getHomeNextBrowserCards2(long uid, long lastExposuredTime, int pageSize, String auType,
                                                         String topicName) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getHomeNextBrowserCards(uid, lastExposuredTime, pageSize, auType, topicName).execute());
    }

    /**
     * topicName is a long in this method and is forwarded as it is to getHotNextBrowserCards.
     */
    public static FollowingInfo getHotNextBrowserCards2(long uid, String refreshType, int pageSize, String auType, long topicName) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getHotNextBrowserCards(uid, refreshType, pageSize, auType, topicName).execute());
    }

    /**
     * Signed-out counterpart with topicId and refreshType but no page size.
     */
    public static FollowingInfo getNoLoginNextBrowserCards2(long uid, String refreshType, String auType, long topicId) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getNoLoginNextBrowserCards(uid, refreshType, auType, topicId).execute());
    }

    /**
     * Topic browser cards paged by refreshType and lastExposuredTime.
     */
    public static FollowingInfo getTopicNextBrowserCards2(long uid, String refreshType, long lastExposuredTime, int pageSize, String auType) throws BiliApiParseException, IOException, HttpException, BiliApiException {
        return getGeneralBody(ServiceFactory.create(FollowingApiService.class).getTopicNextBrowserCards(uid, refreshType, lastExposuredTime, pageSize, auType).execute());
    }

    public static void addPaintingCollection(long uid, ApiCallback<List<Void>> callback) {
        ServiceFactory.create(FollowingApiService.class).addNewPaintingCollection(uid).enqueue(callback);
    }

    public static void loadCollectionStatus(long uid, ApiCallback<PaintingCollect> callback) {
        ServiceFactory.create(FollowingApiService.class).isCollection(uid).enqueue(callback);
    }

    /**
     * The service's first argument is fixed at 2; only uid comes from the caller.
     */
    public static void deleteCollectedItem2(long uid, ApiCallback<List<Void>> callback) {
        ServiceFactory.create(FollowingApiService.class).deleteCollectedItem(2, uid).enqueue(callback);
    }

    /**
     * Related cards for dynId, capped by limitNum, with excludedDynId sent so the server can leave
     * that dynamic out.
     */
    public static void loadRelatedCardInfo(long uid, long dynId, int limitNum, long excludedDynId, ApiCallback<RelatedCardInfo> callback) {
        ServiceFactory.create(FollowingApiService.class).getRelatedCardInfo(uid, dynId, limitNum, excludedDynId).enqueue(callback);
    }

}

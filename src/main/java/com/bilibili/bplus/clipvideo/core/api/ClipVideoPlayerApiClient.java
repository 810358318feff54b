/*
 * Singleton client that turns plain arguments into calls on ClipVideoPlayerApiService for clip
 * feeds, search, ranking, detail, follow, report, delete, favourite, and play or share
 * notifications. Most methods pass the call through attachInterceptor, which sets a
 * GeneralResponseConverter. They then either enqueue it with a callback or execute it on the
 * calling thread and return body().data. The collect, share and two pool-list methods skip that
 * converter step and use the call as the service returns it. The service proxy is a static field
 * assigned once, when the singleton is built at class load.
 */
package com.bilibili.bplus.clipvideo.core.api;

import app.player.ApiCall;
import com.bilibili.okretro.ApiCallback;
import app.player.ApiCallback4;
import app.player.GeneralResponseConverter;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipAttentionVideos;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipBannerModel;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoIndex;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoPersonal;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoTags;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoTops;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;
import java.util.List;

public class ClipVideoPlayerApiClient {
    /**
     * Static, yet assigned in the instance constructor; that constructor runs from the static
     * instance initialiser below, so the field is set once the class has finished initialising.
     */
    private static ClipVideoPlayerApiService apiService;
    private static ClipVideoPlayerApiClient instance = new ClipVideoPlayerApiClient();
    private boolean initialized = false;

    private ClipVideoPlayerApiClient() {
        apiService = ServiceFactory.create(ClipVideoPlayerApiService.class);
        initialized = false;
    }

    public static ClipVideoPlayerApiClient getInstance() {
        return instance;
    }

    /**
     * Sets a converter derived from the call's response type and hands back the same call object
     * for chaining.
     */
    private <T> ApiCall<T> attachInterceptor(ApiCall<T> call) {
        call.setConverter(new GeneralResponseConverter(call.getResponseType()));
        return call;
    }


    /**
     * Posts to an absolute URL on another host, with followUid and reSrc sent as form fields;
     * unfollowUp differs only in the service method it calls.
     */
    public void followUp(long followUid, int reSrc, ApiCallback<String> callback) {
        ApiCall<GeneralResponse<String>> ob = apiService.followUp(followUid,reSrc);
        attachInterceptor(ob).enqueue(callback);
    }

    public void unfollowUp(long unfollowUid, int reSrc, ApiCallback<String> callback) {
        ApiCall<GeneralResponse<String>> ob = apiService.unFollowUp(unfollowUid,reSrc);
        attachInterceptor(ob).enqueue(callback);
    }


    /**
     * Async variant in which the six arguments map one-to-one, in order, onto the search query
     * parameters, and the result arrives through the callback instead of being returned.
     */
    public void loadClipVideoSearch(int pageSize, int needPlayUrl, String nextOffset, String tag, int needFav,
                                    int needFollowed, ApiCallback4<ClipVideoIndex> callback) {
        attachInterceptor(apiService.getClipVideoSearch(pageSize,needPlayUrl,nextOffset,tag,needFav,needFollowed)).enqueue(callback);
    }

    /**
     * Runs synchronously on the calling thread and returns only body().data, so it blocks until
     * the search response is parsed.
     */
    public ClipVideoIndex fetchClipVideoSearch(int pageSize, int needPlayUrl, String nextOffset,
                                               String tag, int needFav, int needFollowed) throws IOException, BiliApiParseException {
        return attachInterceptor(apiService.getClipVideoSearch(pageSize,needPlayUrl,nextOffset,tag,needFav,needFollowed)).execute().body().data;
    }


    public void loadAttentionVideos(int pageSize, int needPlayUrl, String nextOffset, int needFav, int needFollowed
            , ApiCallback4<ClipAttentionVideos> callback) {
        attachInterceptor(apiService.getClipAttentionVideos(pageSize,needPlayUrl,nextOffset,needFav,needFollowed)).enqueue(callback);
    }

    public ClipAttentionVideos fetchAttentionVideos(int pageSize, int needPlayUrl, String nextOffset, int needFav, int needFollowed)
            throws IOException, BiliApiParseException {
        return attachInterceptor(apiService.getClipAttentionVideos(pageSize,needPlayUrl,nextOffset,needFav,needFollowed)).execute().body().data;
    }


    /**
     * Booleans become 0/1 query flags: needPlayUrl true and needFollowed false send need_playurl=1
     * and need_followed=0.
     */
    public ClipVideoItem fetchClipVideoDetail(long videoId, boolean needPlayUrl, boolean needFollowed) throws IOException, BiliApiParseException {
        int playUrl = needPlayUrl ? 1 : 0;
        int followed = needFollowed ? 1 : 0;
        return attachInterceptor(apiService.getClipVideoDetail(videoId,playUrl,followed)).execute().body().data;
    }

    /**
     * The service takes timestamp before reason, so time and reason are placed in that order here,
     * and remark is always sent as an empty string.
     */
    public void reportVideo(long videoId, String reason, long time, ApiCallback<String> callback) {
        ApiCall<GeneralResponse<String>> ob = apiService.report(videoId,time,reason,"");
        attachInterceptor(ob).enqueue(callback);
    }

    public void deleteVideo(long videoId, ApiCallback<String> callback) {
        ApiCall<GeneralResponse<String>> ob = apiService.delete(videoId);
        attachInterceptor(ob).enqueue(callback);
    }

    /**
     * Requests the caller's own list; unlike fetchOtherVideoList it sends no member id or
     * need_followed flag.
     */
    public void loadSelfVideoList(int pageSize, String nextOffset, int needPlayUrl, int needFav, ApiCallback4<ClipVideoPersonal> callback) {
        ApiCall<GeneralResponse<ClipVideoPersonal>> ob = apiService.getUpHostSelfVideoList(pageSize, nextOffset,needPlayUrl,needFav);
        attachInterceptor(ob).enqueue(callback);
    }

    public ClipVideoPersonal fetchOtherVideoList(long memberId, int pageSize, String nextOffset, int needPlayUrl, int needFav, int needFollowed)
            throws IOException, BiliApiParseException {
        ApiCall<GeneralResponse<ClipVideoPersonal>> ob = apiService.getUpHostOtherVideoList(memberId,pageSize, nextOffset,needPlayUrl,needFav,needFollowed);
        return attachInterceptor(ob).execute().body().data;
    }


    /**
     * Fire-and-forget: the call is enqueued with no callback, so its outcome is not reported. Each
     * call sends a fresh Math.random() string, such as "0.42", as the rnd query value.
     */
    public void notifyVideoPlay(long videoId) {
        String rnd = String.valueOf(Math.random());
        attachInterceptor(apiService.videoPlayNotify(videoId, rnd)).enqueue();
    }

    public void loadClipVideoIndex(int pageSize, int needPlayUrl, String nextOffset, String tag, ApiCallback<ClipVideoIndex> callback) {
        attachInterceptor(apiService.getClipVideoIndex(pageSize,needPlayUrl,nextOffset,tag)).enqueue(callback);
    }

    public void loadBannerList(ApiCallback<List<ClipBannerModel>> apiCallback) {
        attachInterceptor(apiService.getClipVideoBanner()).enqueue(apiCallback);
    }

    public void loadRankTopTags(ApiCallback<ClipVideoTags> callback) {
        attachInterceptor(apiService.getRankTopTags()).enqueue(callback);
    }

    /**
     * The argument order differs from the service: next_offset comes second here but third in
     * getRankVideoList, so it is passed after pageSize.
     */
    public void loadRankVideoList(String tag, String next_offset,int pageSize, int needFav, int needFollowed, ApiCallback<ClipVideoTops> callback) {
        attachInterceptor(apiService.getRankVideoList(tag,pageSize,next_offset,needFav,needFollowed)).enqueue(callback);
    }

    public ClipVideoTops fetchRankVideoList(String tag, String next_offset, int pageSize, int needFav, int needFollowed) throws IOException, BiliApiParseException {
        return attachInterceptor(apiService.getRankVideoList(tag,pageSize,next_offset,needFav,needFollowed)).execute().body().data;
    }

    /**
     * Does nothing when the callback is null, and no converter is set, so the callback receives
     * the Void call result as the service returns it.
     */
    public void collectVideo(long videoId, String action, OkRetroGeneralCallback<Void> callback) {
        if (callback != null && apiService != null) {
            ApiCall<Void> ob = apiService.collectVideo(videoId, action);
            ob.enqueue(callback);
        }
    }

    /**
     * Sent with no callback and no converter, so nothing is done with the reply.
     */
    public void notifyShareSuccess(long videoId) {
        if (apiService != null) {
            apiService.notifyShareSuccess(videoId).enqueue();
        }
    }

    /**
     * Executes synchronously without the converter step used by the other fetch methods, then
     * reads body().data directly.
     */
    public ClipVideoIndex fetchRecommendPoolVideoList(long videoId,String nextOffset, int pageSize, String order,
                                                      int needFav, int needFollowed) throws IOException, BiliApiParseException {
        return apiService.getRecommendPoolVideoList(videoId,nextOffset,pageSize,order,needFav,needFollowed).execute().body().data;
    }

    /**
     * Like fetchRecommendPoolVideoList, this runs without attachInterceptor; uploadTime and
     * skipFeed pass straight through as upload_time and skip_feed.
     */
    public ClipVideoIndex fetchDongtaiPoolVideoList(long videoId, int pageSize, long uploadTime, String nextOffset, int skipFeed, int needFav, int needFollowed) throws IOException, BiliApiParseException {
        return apiService.getDongtaiPoolVideoList(videoId,pageSize,uploadTime,nextOffset,skipFeed,needFav,needFollowed).execute().body().data;
    }
}

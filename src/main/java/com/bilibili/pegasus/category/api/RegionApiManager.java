/*
 * Static entry points for region video lists, tag lists and region recommendation feeds. Each
 * method obtains a service with ServiceFactory.create(AudioTrackWrapper.class), issues one request
 * and enqueues it, so results reach the caller's ApiCallback asynchronously. Most of them pass the
 * caller's callback through unchanged; loadSimilarTags wraps it to convert hot-tag metadata into
 * SimilarTag objects. The recommendation and tag-feed methods read the current account's access
 * key at call time.
 */
package com.bilibili.pegasus.category.api;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.pegasus.router.AdRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegionApiManager {

    public static void loadVideoList(long rid, int sort, String orderBy, Long fromAv, ApiCallback<List<BiliVideoV2>> callback) {
        ServiceFactory.create(AudioTrackWrapper.class)
                .getVideoList(rid, sort, 20, orderBy, fromAv, BiliConfig.getAppKey())
                .enqueue(callback);
    }

    /**
     * Delegates to loadHotTags and reports failure through the same onError path whether the
     * request failed or the response had no usable tags.
     */
    public static void loadSimilarTags(final int rid, final ApiCallback<List<SimilarTag>> callback) {
        loadHotTags(rid, new ApiCallback<List<Tag.TagMeta>>() {

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(List<Tag.TagMeta> tagMetas) {
                // A null or empty response is treated as an error rather than as an empty success.
                if (tagMetas == null || tagMetas.size() == 0) {
                    callback.onError(new Throwable("no response"));
                } else {
                    Tag.TagMeta tagMeta = tagMetas.get(0);
                    // Only the first TagMeta is used, and its rid must equal the requested one.
                    // For example, a request for rid 3 whose first meta has rid 4 ends in onError
                    // even if that meta has tags.
                    if (tagMeta != null && tagMeta.tags != null && !tagMeta.tags.isEmpty() && tagMeta.rid == rid) {
                        List<SimilarTag> similarTags = new ArrayList<>();
                        for (Tag tag : tagMetas.get(0).tags) {
                            // Each Tag becomes one SimilarTag: tagId maps to tid, tagName maps to
                            // tname, and rid comes from the argument, not from the response.
                            SimilarTag similarTag = new SimilarTag();
                            similarTag.rid = rid;
                            similarTag.tid = tag.tagId;
                            similarTag.tname = tag.tagName;
                            similarTags.add(similarTag);
                        }
                        callback.onSuccess(similarTags);
                    } else {
                        callback.onError(new Throwable("no response"));
                    }

                }
            }
        });
    }

    private static void loadHotTags(int rid, ApiCallback<List<Tag.TagMeta>> callback) {
        ServiceFactory.create(AudioTrackWrapper.class).getHotTags(rid, 0).enqueue(callback);
    }

    public static void loadRegionRecommend(long rid, ApiCallback<RegionRecommendVideo> callback) {
        // The token is fetched on every call, so a login or logout between calls is picked up.
        String token = BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey();
        // Ad info is only attached to this first-page request; loadNextRegionRecommend does not
        // send it.
        String adInfo = AdRouter.fetchAdInfo();
        ServiceFactory.create(AudioTrackWrapper.class)
                .getRegionRecommendDynamic(token, rid, BiliConfig.getAppKey(), adInfo)
                .enqueue(callback);
    }

    public static void loadNextRegionRecommend(long rid, boolean refresh, long pullTime, ApiCallback<RegionRecommendVideo> callback) {
        String token = BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey();
        ServiceFactory.create(AudioTrackWrapper.class)
                .getNextRegionRecommendDynamic(token, rid, refresh, pullTime, BiliConfig.getAppKey())
                .enqueue(callback);
    }

    public static void loadRegionTagVideos(long rid, long tid, ApiCallback<RegionTagVideo> callback) {
        String token = BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey();
        ServiceFactory.create(AudioTrackWrapper.class)
                .getRegionTagDynamic(token, rid, tid, BiliConfig.getAppKey())
                .enqueue(callback);
    }

    public static void loadNextRegionTagVideos(long rid, long tid, boolean refresh, long pullTime, ApiCallback<RegionTagVideo> callback) {
        String token = BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey();
        ServiceFactory.create(AudioTrackWrapper.class)
                .getNextRegionTagDynamic(token, rid, tid, refresh, pullTime)
                .enqueue(callback);
    }

    public enum ListOrder {
        SENDDATE, VIEW, DANMAKU, REPLY, FAVORITE;

        @Override
        public String toString() {
            // Locale.US keeps the lowercase conversion independent of the device locale, so
            // SENDDATE always becomes "senddate".
            return name().toLowerCase(Locale.US);
        }
    }
}

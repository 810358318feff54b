/*
 * Wraps the painting service interface behind static helpers, each of which gets the lazily built
 * singleton, asks it for the cached PaintingApiService proxy, calls one endpoint and enqueues the
 * returned ApiCall with the caller's callback, so results arrive asynchronously. A proxy is
 * created once per interface class through ServiceFactory and kept in a concurrent map that every
 * helper shares. The upload, publish and permission-check helpers install a
 * GeneralResponseConverter built from the call's own response type before enqueueing, while the
 * others enqueue the call as returned. Image upload assembles a multipart form from text fields
 * and one file part.
 */
package com.bilibili.bplus.painting.api;

import app.player.ApiCall;
import app.player.GeneralResponseConverter;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.AppHolder;
import com.bilibili.bplus.painting.api.entity.HotActivityData;
import com.bilibili.bplus.painting.api.entity.HotActivityTag;
import com.bilibili.bplus.painting.api.entity.PaintingActivityCardData;
import com.bilibili.bplus.painting.api.entity.PaintingAttentionInfo;
import com.bilibili.bplus.painting.api.entity.PaintingList;
import com.bilibili.bplus.painting.api.entity.PaintingPublishResponse;
import com.bilibili.bplus.painting.api.entity.PaintingUploadImageResponse;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PaintingApi {

    /**
     * Keyed by service interface class, with the proxy from ServiceFactory as value; a
     * ConcurrentHashMap lets getService read it without a lock on the fast path.
     */
    private Map<Class, Object> serviceCache = new ConcurrentHashMap<>();
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile PaintingApi instance;

    /**
     * Double-checked lookup: an unlocked read, then on a miss a lock on this and a recheck, so two
     * threads racing on the same class create only one proxy. The unchecked cast holds because
     * each value is stored under its own class key.
     */
    private <T> T getService(Class<T> clazz) {
        Object service = serviceCache.get(clazz);
        if (service == null) {
            synchronized (this) {
                if (serviceCache.get(clazz) == null) {
                    service = ServiceFactory.createService(clazz);
                    serviceCache.put(clazz, service);
                }

            }
            // Re-read after the lock because a thread that lost the race still has a null local
            // and must return the proxy the winner stored.
            service = serviceCache.get(clazz);
        }
        return (T) service;
    }

    /**
     * Lazily creates the single instance with a double-checked lock; the lock object is the
     * ServiceFactory class, not this class.
     */
    public static PaintingApi getInstance() {
        if (instance == null) {
            synchronized (ServiceFactory.class) {
                if (instance == null) {
                    instance = new PaintingApi();
                }
            }
        }
        return instance;
    }

    public static void uploadPaintingImage(File file, String copyRight, Map<String, String> params,
                                           ApiCallback<PaintingUploadImageResponse> callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        String key = BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey();
        // When the account yields no key, the access_key field is left out and the form is sent
        // without it.
        if (key != null) {
            params.put("access_key", key);
        }
        // Parts follow the map's iteration order, which for a hash map is unspecified.
        for (String key1 : params.keySet()) {
            addTextPart(builder, key1, params.get(key1));
        }
        // buildImagePart also sets the form type and builds the body, so every text part has to be
        // added before this call.
        MultipartBody partsBody = PaintingApi.buildImagePart(builder, copyRight, file, MediaType.parse("application/otcet-stream"));
        ApiCall<GeneralResponse<PaintingUploadImageResponse>> apiCall = getInstance().getService(PaintingApiService.class).uploadPaintingImgs(partsBody);
        // The call yields GeneralResponse of the upload result while the callback takes the bare
        // result, so the converter is installed before enqueue to parse the response.
        apiCall.setParser(new GeneralResponseConverter(apiCall.getResponseType()));
        apiCall.enqueue(callback);
    }

    public static void fetchHotActivityList(int offset, int limit, ApiCallback<HotActivityData> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).getHotActivityList(offset, limit).enqueue(callback);
    }

    public static void fetchHotActivityDetail(String tagId, String offset, ApiCallback<HotActivityTag> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).getHotActivityDetailInfo(tagId).enqueue(callback);
    }

    public static void fetchPaintingActivityList(String activityId, int page, int limit, int sort, ApiCallback<PaintingActivityCardData> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).getPaintingActivityList(activityId, page, limit, sort).enqueue(callback);
    }

    /**
     * Forwards every field unchanged, installs the converter and enqueues in one chained
     * statement, then returns the same call so the caller keeps a handle on the request that is
     * already in flight.
     */
    public static ApiCall<GeneralResponse<PaintingPublishResponse>> publishPainting2(int entranceSubject,
                                                                                     int openSpace,
                                                                                     int isOriginal,
                                                                                     String masterImagePath,
                                                                                     String description,
                                                                                     String pictures,
                                                                                     String tags,
                                                                                     String subjectParams,
                                                                                     int reserveForwarding,
                                                                                     String clientToken,
                                                                                     ApiCallback<PaintingPublishResponse> callback) {
        ApiCall<GeneralResponse<PaintingPublishResponse>> call = PaintingApi.getInstance().getService(PaintingApiService.class)
                .publishPainting(entranceSubject, openSpace, isOriginal, masterImagePath, description, pictures, tags, subjectParams, reserveForwarding, clientToken);
        call.setParser(new GeneralResponseConverter(call.getResponseType())).enqueue(callback);
        return call;
    }

    /**
     * Adds one form-data part whose field name is key and whose filename is the file's name,
     * forces multipart/form-data and builds the body from everything the builder holds so far.
     */
    public static MultipartBody buildImagePart(MultipartBody.Builder builder, String key, File file, MediaType mediaType) {
        RequestBody fileBody = RequestBody.create(mediaType, file);
        builder.addFormDataPart(key, file.getName(), fileBody);
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    /**
     * A null filename makes this a plain form field rather than a file part; the builder is
     * returned for chaining.
     */
    public static MultipartBody.Builder addTextPart(MultipartBody.Builder builder, String key, String value) {
        builder.addFormDataPart(key, null, RequestBody.create(MediaType.parse("text/plain"), value));
        return builder;
    }

    public static void deleteMyPainting2(long paintingId, ApiCallback<List<Void>> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).deleteMyPainting(paintingId).enqueue(callback);
    }

    public static void addPaintingPageViewCount2(long indexid, ApiCallback<JSONObject> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).addPaintingPageViewCount(indexid).enqueue(callback);
    }

    public static void fetchPaintingAttention2(String spaceHostMid, int pageType, ApiCallback<PaintingAttentionInfo> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).fetchPaintingAttention(spaceHostMid, pageType).enqueue(callback);
    }

    /**
     * Only success or failure matters here since the payload type is Void; the same converter as
     * upload is set before enqueue.
     */
    public static void checkUserPermission2(long masterId, ApiCallback<Void> callback) {
        ApiCall<GeneralResponse<Void>> call = PaintingApi.getInstance().getService(PaintingApiService.class).checkUserPermission(masterId);
        call.setParser(new GeneralResponseConverter(call.getResponseType()));
        call.enqueue(callback);
    }

    public static void fetchActivityTagList(int subjectId, ApiCallback<List<String>> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).getActivityTagList(subjectId).enqueue(callback);
    }

    public static void fetchPaintingDrawIndex(int offset, int limit, ApiCallback<PaintingList> callback) {
        // The literal "recommend" is always sent as the first argument, and the photo index below
        // does the same.
        PaintingApi.getInstance().getService(PaintingApiService.class).getPaintingDrawIndex("recommend", offset, limit).enqueue(callback);
    }

    public static void fetchPaintingPhotoIndex(int offset, int limit, ApiCallback<PaintingList> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).getPaintingPhotoIndex("recommend", offset, limit).enqueue(callback);
    }

    public static void fetchPaintingDrawFirstRank(int rankType, String currentRank, String type, ApiCallback<PaintingList> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).getPaintingDrawFirstRank(rankType, currentRank, type).enqueue(callback);
    }

    public static void fetchPaintingDrawRankList(String currentRank, String type, int offset, int limit, ApiCallback<PaintingList> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).getPaintingDrawRankList(currentRank, type, offset, limit).enqueue(callback);
    }

    public static void fetchPaintingPhotoRankList(String currentRank, String type, int offset, int limit, ApiCallback<PaintingList> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).getPaintingPhotoRankList(currentRank, type, offset, limit).enqueue(callback);
    }

    public static void fetchPaintingRankList(int rankType, String currentRank, String type, String indexid, int offset, int limit, ApiCallback<PaintingList> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).getPaintingRankList(rankType, currentRank, type, indexid, offset, limit).enqueue(callback);
    }

    /**
     * Unlike the other helpers this takes an OkRetroGeneralCallback and enqueues the call exactly
     * as the service returns it.
     */
    public static void likePainting(long paintingId, int actionType, OkRetroGeneralCallback<JSONObject> callback) {
        PaintingApi.getInstance().getService(PaintingApiService.class).like(paintingId, actionType).enqueue(callback);
    }

}

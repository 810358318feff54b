/*
 * Static entry points for the play-set HTTP calls. Each method builds a PlaySetService through
 * ServiceFactory, calls one endpoint and enqueues it with the caller's ApiCallback, so results
 * arrive asynchronously and nothing is returned. Both created-list loaders share getCreatedPlaySet
 * and differ only in page, page size and the two trailing arguments.
 */
package com.bilibili.playset.api;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.util.List;

public class PlaySetApi {

    /**
     * This field is public and mutable, so changing it alters the page size of every later
     * loadCreatedPlaySets request.
     */
    public static int pageSize = 20;
    private static int searchPageSize = 100;

    public static void loadPlaySetGroups(String accessKey, long mid, ApiCallback<List<PlaySetGroup>> callback) {
        ServiceFactory.create(PlaySetService.class)
                .getPlaySetGroup(accessKey, mid)
                .enqueue(callback);
    }

    /**
     * 加载用户创建的列表
     * @param page 请求第几页
     */
    public static void loadCreatedPlaySets(String accessKey, long mid, int page,
                                           ApiCallback<PlaySetPageData> callback) {
        ServiceFactory.create(PlaySetService.class)
                .getCreatedPlaySet(accessKey, mid, page, pageSize, null, null)
                .enqueue(callback);
    }

    public static void loadCreatedPlaySetById(String accessKey, long mid, long playSetId,
                                              ApiCallback<PlaySetPageData> callback) {
        // Requests only page 1 with searchPageSize (100), passing the id and a fixed 2 as strings
        // where loadCreatedPlaySets passes null.
        ServiceFactory.create(PlaySetService.class)
                .getCreatedPlaySet(accessKey, mid, 1, searchPageSize, String.valueOf(playSetId), String.valueOf(2))
                .enqueue(callback);
    }

    public static void favoriteVideo(String accessKey, long mid, String mediaId, String setId,
                                     ApiCallback<JSONObject> callback) {
        ServiceFactory.create(PlaySetService.class)
                .favVideo(accessKey, mid, 2, mediaId, setId)
                .enqueue(callback);

    }

}

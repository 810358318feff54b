/*
 * Wraps ClipMainApiService in an eagerly created singleton so callers can fetch a user's clip
 * videos or favourite clips, either asynchronously through a callback or synchronously for the
 * unwrapped data. Every call is first given a GeneralResponseConverter keyed to its response type
 * before it is enqueued or executed.
 */
package com.bilibili.bplus.clipvideo.core.api;

import app.player.ApiCall;
import app.player.ApiCallback4;
import app.player.GeneralResponseConverter;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoCollectItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMainItem;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;

public class ClipUpHostVideoApi {
    /**
     * Created during class initialisation, so the service proxy already exists before getInstance
     * first returns.
     */
    private static ClipUpHostVideoApi instance = new ClipUpHostVideoApi();

    private ClipMainApiService apiService;

    private ClipUpHostVideoApi() {
        apiService = ServiceFactory.create(ClipMainApiService.class);
    }

    public static ClipUpHostVideoApi getInstance() {
        return instance;
    }

    /**
     * Sets a converter built from the call's own response type and returns the same call, so it
     * can be chained straight into enqueue or execute.
     */
    private <T> ApiCall<T> attachInterceptor(ApiCall<T> call) {
        call.setConverter(new GeneralResponseConverter(call.getResponseType()));
        return call;
    }

    public void loadUpHostOtherVideos(long uid, String nextOffset, int needFav, int needFollowed,
                                      ApiCallback4<ClipVideoMainItem> callback) {
        attachInterceptor(apiService.getUpHostOtherVideoListForMain(uid, nextOffset, needFav, needFollowed)).enqueue(callback);
    }

    /**
     * Blocks the calling thread until the response arrives, then returns only the data field of
     * the parsed body; failures surface through the declared IOException or BiliApiParseException.
     */
    public ClipVideoMainItem fetchUpHostOtherVideos(long uid, String nextOffset, int needFav, int needFollowed) throws IOException, BiliApiParseException {
        return attachInterceptor(apiService.getUpHostOtherVideoListForMain(uid, nextOffset, needFav, needFollowed)).execute().body().data;
    }

    /**
     * Same converter step as the other loaders, then the result is delivered to the callback.
     */
    public void loadUpHostCollectVideos(int pn, int ps, ApiCallback4<ClipVideoCollectItem> callback) {
        attachInterceptor(apiService.getUpHostCollectVideoListForMain(pn, ps)).enqueue(callback);
    }

}

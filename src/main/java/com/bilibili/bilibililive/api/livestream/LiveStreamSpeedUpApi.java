/*
 * Fetches a LiveStreamingSpeedUpInfo synchronously through one shared instance created the same
 * lazy holder way as LiveStreamApi. fetchSpeedUpInfo runs the call built by
 * LiveStreamSpeedUpService and hands the Response to ResponseHelper.getGeneralBody, whose result
 * it returns. Failures surface as the exceptions it declares.
 */
package com.bilibili.bilibililive.api.livestream;

import app.player.ResponseHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.bilibililive.api.entity.LiveStreamingSpeedUpInfo;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.HttpException;
import retrofit2.Response;

public class LiveStreamSpeedUpApi {
    private LiveStreamSpeedUpService service;

    private static class LiveStreamSpeedUpApiHolder {
        public static LiveStreamSpeedUpApi INSTANCE = new LiveStreamSpeedUpApi();
    }

    private LiveStreamSpeedUpApi() {
        if (service == null) {
            service = ServiceFactory.create(LiveStreamSpeedUpService.class);
        }
    }

    public static LiveStreamSpeedUpApi getInstance() {
        return LiveStreamSpeedUpApiHolder.INSTANCE;
    }

    /**
     * There is no callback: execute returns the Response directly, so the result or exception
     * comes back on the calling thread.
     */
    public LiveStreamingSpeedUpInfo fetchSpeedUpInfo(String url, HashMap<String, String> params) throws IOException, BiliApiParseException, BiliApiException, HttpException {
        Response<GeneralResponse<LiveStreamingSpeedUpInfo>> response = service.getSpeedUpUrl(url, params).execute();
        return ResponseHelper.getGeneralBody(response);
    }
}

/*
 * A Retrofit-style service that fetches danmaku ad data from one GET endpoint, with the access key
 * as a separate query. The query map must first be filled by createUgcParams or createOgvParams.
 * Both send mobi_app, type and ad_extra, and they differ only in the two content ids they add.
 */
package com.bilibili.ad.adview.videodetail;

import app.player.ApiCall;
import app.player.DeviceInfo2;
import app.player.BaseParamsBuilder;

import com.bilibili.ad.adview.videodetail.panel.model.DmAdvert;
import com.bilibili.api.base.util.ParamsMap;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@BaseUrl("https://api.bilibili.com")
public interface VideoAdDanmakuApiService {
    /**
     * 获取广告弹幕
     */
    @GET("/x/v2/dm/advert")
    ApiCall<GeneralResponse<DmAdvert>> getDm(@QueryMap VideoAdParamsMap paramsMap, @Query("access_key") String accessKey);

    class VideoAdParamsMap extends ParamsMap {
        public VideoAdParamsMap() {
            // Each create method below puts exactly five key-value pairs.
            super(5);
        }

        public void createUgcParams(long oid, long aid) {
            // Keys and values alternate in this call, so adding a parameter means adding both a
            // key and its value.
            putParams("mobi_app", DeviceInfo2.getMobiApp(),
                    "type", String.valueOf(1),
                    "oid", String.valueOf(oid),
                    "aid", String.valueOf(aid),
                    "ad_extra", BaseParamsBuilder.buildParams());
        }

        public void createOgvParams(long seasonId, long epId) {
            // Same as createUgcParams, except season_id and ep_id take the place of oid and aid.
            putParams("mobi_app", DeviceInfo2.getMobiApp(),
                    "type", String.valueOf(1),
                    "season_id", String.valueOf(seasonId),
                    "ep_id", String.valueOf(epId),
                    "ad_extra", BaseParamsBuilder.buildParams());
        }
    }
}

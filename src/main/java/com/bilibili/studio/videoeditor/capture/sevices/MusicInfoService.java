/*
 * Retrofit interface used by BgmInfoLoader: a GET with the access key and sid as query parameters,
 * returning BgmMissionInfo wrapped in GeneralResponse.
 */
package com.bilibili.studio.videoeditor.capture.sevices;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.capture.data.BgmMissionInfo;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://member.bilibili.com")
public interface MusicInfoService {
    @GET("/x/app/bgm/view")
    ApiCall<GeneralResponse<BgmMissionInfo>> getMusicInfo(@Query("access_key") String access_key, @Query("sid") long sid);
}

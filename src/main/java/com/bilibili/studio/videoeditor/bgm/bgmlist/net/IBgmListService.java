/*
 * Retrofit interface for the GET that fetches the background-music tab list, sending the access
 * key and a from flag as query parameters. @Keep holds it through code shrinking so Retrofit can
 * still build its proxy by reflection.
 */
package com.bilibili.studio.videoeditor.bgm.bgmlist.net;

import android.support.annotation.Keep;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.bgm.bgmlist.model.BgmListQueryResultBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@Keep
@BaseUrl("https://member.bilibili.com")
public interface IBgmListService {

    /**
     * Values for the from query parameter; BgmListProvider picks one from its source type.
     */
    int FROM_DEFAULT = 0;
    int FROM_CAPTURE = 1;

    @GET("/x/app/bgm/pre")
    ApiCall<GeneralResponse<BgmListQueryResultBean>> queryBgmList(@Query("access_key") String accessKey,
                                                                  @Query("from") int from);
}

/*
 * Declares the Retrofit endpoints used by UpDetailRemoteRepository: an uploader's song list, the
 * uploader's profile as seen by the caller, the uploader's compilation menus by page, and a batch
 * add of songs to collections.
 */
package com.bilibili.music.app.domain.updetail.remote;

import app.player.ApiCall;

import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.updetail.SongsPage;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.bilibili.com/")
public interface UpDetailApiService {

    @GET("audio/music-service-c/songs/getupsongslist/v2")
    ApiCall<GeneralResponse<SongsPage>> queryUpMusic(
                                         @Query("mid") long mid,
                                         @Query("sortBy") int sort,
                                         @Query("sortType") int sortType,
                                         @Query("isAll") boolean isAll);

    /**
     * mid is the caller and upmid is the uploader, sent as a string; the repository passes mid 0
     * and an empty token when no one is logged in.
     */
    @GET("audio/music-service-c/users/upinfo")
    ApiCall<GeneralResponse<UserInfo>> queryUpDetail(@Query("mid")long mid
            , @Query("upmid") String upMid
            , @Query("access_key") String token);

    @GET("audio/music-service-c/menus/compilation")
    ApiCall<GeneralResponse<List<MenuListPage.Menu>>> queryUgcMenu(@Query("mid")long mid, @Query("pn")int pn, @Query("ps") int ps);

    /**
     * song_ids and collection_ids are comma-separated id strings such as "3,7,9", built by
     * joinIds.
     */
    @POST("audio/music-service-c/collections/songs/batch")
    ApiCall<GeneralResponse<String>> favoriteSelectedSongs(
            @Query("mid") long mid,
            @Query("access_key")String access_key,
            @Query("song_ids")String songIds,
            @Query("collection_ids")String collectIds);

}

/*
 * Declares the Retrofit endpoints for a single song: the playing-song record, its tag categories,
 * a compilation menu looked up by song id, and an activity vote. Each method returns an ApiCall
 * wrapping a GeneralResponse, which SongRemoteRepository turns into an Observable, and sid is the
 * song id throughout.
 */
package com.bilibili.music.app.domain.song.remote;

import app.player.ApiCall;

import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl("https://api.bilibili.com/")
public interface SongApiService {

    /**
     * mid and access_key identify the caller; SongRemoteRepository sends an empty key when the
     * account has no token.
     */
    @GET("audio/music-service-c/songs/playing")
    ApiCall<GeneralResponse<Song>> querySong(@Query("song_id") long sid,
                                             @Query("mid") long mid,
                                             @Query("access_key") String accessKey);


    @GET("audio/music-service-c/tags/song/{sid}")
    ApiCall<GeneralResponse<List<SongDetail.SongCate>>> getSongCate(@Path("sid")long sid);

    @GET("audio/music-service-c/menus/compilation/{sid}")
    ApiCall<GeneralResponse<MenuListPage.Menu>> getSongUgcMenu(@Path("sid") long sid);

    @POST("audio/music-service-c/activity/vote-add")
    ApiCall<GeneralResponse<Integer>> voteSongActivity(@Query("sid") long sid
            , @Query("aid") long aid
            , @Query("mid") long mid
            , @Query("access_key") String accessKey);
}

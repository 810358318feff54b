/*
 * Declares the Retrofit endpoints behind the favorites repository. They cover listing and paging
 * favorite folders and their songs; creating, editing, sorting and deleting folders; adding or
 * removing songs; uploading a cover image; and managing folders on the medialist gateway. Each
 * method returns an unexecuted ApiCall wrapping either GeneralResponse or AudioGeneralResponse, so
 * the caller decides when to run it. The music-service endpoints carry the account's mid and
 * access_key as query parameters. The four medialist gateway methods take neither and use an
 * AccountParams request interceptor with raised timeouts instead. Lists of ids travel as single
 * pre-joined strings.
 */
package com.bilibili.music.app.domain.favorite.remote;

import app.player.AccountParams;
import app.player.ApiCall;

import com.bilibili.music.app.domain.AudioGeneralResponse;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.favorite.FavoriteFolderListPage;
import com.bilibili.music.app.domain.favorite.FavoriteMultiPage;
import com.bilibili.music.app.domain.favorite.FavoriteSongs;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;

import okhttp3.MultipartBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every relative path below resolves against this base URL.
 */
@BaseUrl("https://api.videosite.example/")
public interface FavoriteApiService {
    /**
     * Reads a Boolean flag for the account given by mid, which goes into the path rather than the
     * query.
     */
    @GET("audio/music-service-c/collections/{mid}/has-av-fav")
    ApiCall<GeneralResponse<Boolean>> queryVideoFav(@Path("mid") long mid, @Query("access_key") String accessKey);

    /**
     * Same path shape as queryVideoFav, but the response body carries a String.
     */
    @GET("audio/music-service-c/collections/{mid}/trans-av-fav")
    ApiCall<GeneralResponse<String>> transVideoFav(@Path("mid") long mid, @Query("access_key") String accessKey);

    /**
     * The collection id is sent twice, once in the path and once as the collection_id query, so
     * callers pass the same value for collectionId and id. page_index and page_size select one
     * page of songs.
     */
    @GET("audio/music-service-c/collections/{collection_id}/songs")
    ApiCall<GeneralResponse<FavoriteSongs>> getFavoriteSongListData(@Path("collection_id") long collectionId,
                                                                    @Query("mid") long mid,
                                                                    @Query("collection_id") long id,
                                                                    @Query("access_key") String accessKey,
                                                                    @Query("sort") int sort,
                                                                    @Query("page_index") int pageIndex,
                                                                    @Query("page_size") int pageSize);

    /**
     * Hits the same collections path as queryFavoriteFolders but sends no sort parameter, with the
     * page values first in the argument list.
     */
    @GET("audio/music-service-c/collections")
    ApiCall<GeneralResponse<FavoriteFolderListPage>> getFavoriteListData(@Query("page_index") int pageIndex,
                                                                         @Query("page_size") int pageSize,
                                                                         @Query("mid") long mid,
                                                                         @Query("access_key") String key);

    /**
     * With sort, page_index and page_size all in the query, one call can fetch a large single
     * page; the repository asks for page 1 with size 1000.
     */
    @GET("audio/music-service-c/collections")
    ApiCall<GeneralResponse<FavoriteFolderListPage>> queryFavoriteFolders(@Query("mid") long mid,
                                                                          @Query("access_key") String accessKey,
                                                                          @Query("sort") int sort,
                                                                          @Query("page_index") int pageIndex,
                                                                          @Query("page_size") int pageSize);

    /**
     * Uses POST yet sends every field as a query parameter rather than a body, with is_open as a
     * string such as "1" or "0". The created folder comes back inside the AudioGeneralResponse.
     */
    @POST("audio/music-service-c/collections")
    ApiCall<AudioGeneralResponse<FavoriteFolder>> newFolder(@Query("mid") long mid,
                                                      @Query("access_key") String accessKey,
                                                      @Query("desc") String desc,
                                                      @Query("title") String title,
                                                      @Query("img_url") String imgUrl,
                                                      @Query("is_open") String open);

    /**
     * As with the song list call, the collection id appears both in the path and as the
     * collection_id query.
     */
    @POST("audio/music-service-c/collections/{collection_id}/del")
    ApiCall<AudioGeneralResponse<String>> deleteFavorite(@Path("collection_id") long id,
                          @Query("mid") long mid,
                          @Query("collection_id") long collection_id,
                          @Query("access_key") String access_key);

    /**
     * Sends the full set of folder fields at once, with is_open as an int here rather than the
     * string newFolder takes.
     */
    @POST("audio/music-service-c/collections/{collection_id}")
    ApiCall<AudioGeneralResponse<String>> editFavorFolderName(@Path("collection_id") long id,
                                 @Query("mid") long mid,
                                 @Query("collection_id") long collection_id,
                                 @Query("access_key") String access_key,
                                 @Query("title") String title,
                                 @Query("desc") String desc,
                                 @Query("img_url") String img_url,
                                 @Query("is_open") int is_open);

    /**
     * song_ids and collection_ids are comma-separated strings, so one request can name several
     * songs and several collections.
     */
    @POST("audio/music-service-c/collections/songs/batch")
    ApiCall<AudioGeneralResponse<String>> favoriteSelectedSongs(@Query("mid") long mid,
                                   @Query("access_key") String access_key,
                                   @Query("song_ids") String song_ids,
                                   @Query("collection_ids") String collection_ids);

    /**
     * Uses camel-case query names (collectionId, songIds), unlike the snake-case collection
     * endpoints above.
     */
    @POST("audio/music-service-c/collections/collectionfresh")
    ApiCall<AudioGeneralResponse<String>> deleteFavoriteSongs(@Query("collectionId") long id,
                               @Query("mid") long mid,
                               @Query("songIds") String song_ids,
                               @Query("access_key") String access_key);

    /**
     * collectionIds carries several folder ids in one string and is sent with GET.
     */
    @GET("audio/music-service-c/collections/batchDeleteMenus")
    ApiCall<AudioGeneralResponse<String>> batchDeleteMenu(@Query("collectionIds") String collectionIds,
                           @Query("access_key") String access_key,
                           @Query("mid") long mid);

    /**
     * collectionIds is an ordered, comma-separated list of folder ids sent with GET.
     */
    @GET("audio/music-service-c/collections/sort")
    ApiCall<AudioGeneralResponse<String>> sortFavoFolder(@Query("collectionIds") String collectionIds,
                              @Query("access_key") String access_key,
                              @Query("mid") long mid);

    /**
     * songIds lists songs within the single collection named by collectionId.
     */
    @GET("audio/music-service-c/collections/songs/sort")
    ApiCall<AudioGeneralResponse<String>> sortFavoSongs(@Query("songIds") String songIds,
                             @Query("collectionId") long collectionId,
                             @Query("access_key") String access_key,
                             @Query("mid") long mid);

    /**
     * The image goes as a multipart part with the access key in the query. Connect, read and write
     * timeouts are raised to 20_000 for the upload, and the response carries a String.
     */
    @Multipart
    @Timeout(conn = 20_000, read = 20_000, write = 20_000)
    @POST("audio/music-service-c/bfs/image")
    ApiCall<GeneralResponse<String>> updateCover(@Part MultipartBody.Part part,
                          @Query("access_key") String access_key);

    /**
     * song_id is sent both in the path and as a query. collection_id_list is a comma-separated
     * string of collection ids and may be empty.
     */
    @POST("audio/music-service-c/collections/songs/{song_id}")
    ApiCall<GeneralResponse<String>> favorite(@Path("song_id") long song_id,
                          @Query("mid") long mid,
                          @Query("song_id") long song_id2,
                          @Query("access_key") String access_key,
                          @Query("collection_id_list") String collection_id_list);

    /**
     * Gateway calls take no mid or access_key; they carry the AccountParams interceptor and 20_000
     * timeouts instead. pn and ps page the result, and up_mid names the owning account.
     */
    @RequestInterceptor(value = AccountParams.class)
    @Timeout(conn = 20_000, read = 20_000, write = 20_000)
    @GET("medialist/gateway/base/created")
    ApiCall<AudioGeneralResponse<FavoriteMultiPage>> fetchFavoriteMultiFolder(@Query("pn") int pn,
                                                @Query("ps") int ps,
                                                @Query("is_space") String is_space,
                                                @Query("up_mid") long up_mid);

    /**
     * resources and media_id are both passed as plain strings in the query.
     */
    @RequestInterceptor(value = AccountParams.class)
    @Timeout(conn = 20_000, read = 20_000, write = 20_000)
    @POST("medialist/gateway/coll/resource/batch/add")
    ApiCall<AudioGeneralResponse<String>> batchAddResource(@Query("resources") String resources,
                                   @Query("media_id") String media_id);

    /**
     * Overloads the same GET path as the earlier fetchFavoriteMultiFolder, replacing is_space with
     * rid and type. Java picks the overload from the argument types: a String third argument
     * selects the other one.
     */
    @RequestInterceptor(value = AccountParams.class)
    @Timeout(conn = 20_000, read = 20_000, write = 20_000)
    @GET("medialist/gateway/base/created")
    ApiCall<AudioGeneralResponse<FavoriteMultiPage>> fetchFavoriteMultiFolder(@Query("pn") int pn,
                                                @Query("ps") int ps,
                                                @Query("rid") long rid,
                                                @Query("type") int type,
                                                @Query("up_mid") long up_mid);

    /**
     * add_media_ids and del_media_ids travel together in one request for the resource identified
     * by rid and type.
     */
    @RequestInterceptor(value = AccountParams.class)
    @Timeout(conn = 20_000, read = 20_000, write = 20_000)
    @POST("medialist/gateway/coll/resource/deal")
    ApiCall<AudioGeneralResponse<String>> multitypeResourceDeal(@Query("rid") long rid,
                                   @Query("type") int type,
                                   @Query("add_media_ids") String add_media_ids,
                                   @Query("del_media_ids") String del_media_ids);
}

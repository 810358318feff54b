/*
 * Declares the remote menu endpoints: menu and album lists, categories, bangumi links, collect and
 * uncollect calls, and user-created collections. Each one is an annotated interface method that
 * ServiceFactory turns into a working implementation. Every method returns an ApiCall whose body
 * arrives wrapped in GeneralResponse. Paths are relative to the interface's base URL; {name}
 * segments are filled from @Path arguments, and the other arguments are sent as query parameters
 * under the quoted keys. MenuRemoteDataSource either enqueues each call with a callback or
 * converts it to an Observable, and it supplies the access_key and mid values where an endpoint
 * asks for them.
 */
package com.bilibili.music.app.domain.menus.remote;

import app.player.ApiCall;

import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.favorite.FavoriteSongs;
import com.bilibili.music.app.domain.menus.Bangumi;
import com.bilibili.music.app.domain.menus.MenuCategory;
import com.bilibili.music.app.domain.menus.MenuDetailPage;
import com.bilibili.music.app.domain.menus.MenuInfo;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every relative path below resolves against this base, so changing it moves all endpoints at
 * once.
 */
@BaseUrl("https://api.bilibili.com/")
public interface MenuApiService {

    /**
     * Pages through song menus filtered by cateId and itemId and sorted by orderBy and orderType,
     * while pageNum and pageSize pick the slice. The filter and paging arguments are boxed, but
     * orderType is a primitive.
     */
    @GET("audio/music-service-c/menus/filteMenu")
    ApiCall<GeneralResponse<MenuListPage>> getSongMenus(@Query("cateId") Integer categoryId,
                                                        @Query("itemId") Integer subCateId,
                                                        @Query("orderBy") Integer orderBy,
                                                        @Query("orderType") int orderType,
                                                        @Query("pageNum") Integer pageNum,
                                                        @Query("pageSize") Integer pageSize);

    /**
     * Same query shape as getSongMenus against the album menu list; MenuRemoteDataSource reaches
     * it through getHotMenus.
     */
    @GET("audio/music-service-c/menus/filte-pmenu")
    ApiCall<GeneralResponse<MenuListPage>> getAlbums(@Query("cateId") Integer cateId,
                                                     @Query("itemId") Integer itemId,
                                                     @Query("orderBy") Integer orderBy,
                                                     @Query("orderType") int orderType,
                                                     @Query("pageNum") Integer pageNum,
                                                     @Query("pageSize") Integer pageSize);

    /**
     * Same query shape for the hit album list; MenuRemoteDataSource reaches it through
     * getNewMenus, so renaming either side means checking the data source as well.
     */
    @GET("audio/music-service-c/menus/filte-hit-pmenu")
    ApiCall<GeneralResponse<MenuListPage>> getHotAlbums(@Query("cateId") Integer cateId,
                                                        @Query("itemId") Integer itemId,
                                                        @Query("orderBy") Integer orderBy,
                                                        @Query("orderType") int orderType,
                                                        @Query("pageNum") Integer pageNum,
                                                        @Query("pageSize") Integer pageSize);

    /**
     * Lists the menus linked to one bangumi id, paged with the short keys pn and ps rather than
     * the pageNum and pageSize used by the filter endpoints; the body is a bare list, not a
     * MenuListPage.
     */
    @GET("audio/music-service-c/menus/bangumi/rel")
    ApiCall<GeneralResponse<List<MenuListPage.Menu>>> getMenusByBangumi(
            @Query("bangumi") long bangumi,
            @Query("pn") int pageNum,
            @Query("ps") int pageSize);

    /**
     * Fetches one menu's detail, with menusId substituted into the path and access_key plus mid
     * sent as the requester's identity.
     */
    @GET("audio/music-service-c/menus/{menusId}")
    ApiCall<GeneralResponse<MenuDetailPage>> getSongList(@Path("menusId") long menusId,
                                                         @Query("access_key") String accessKey,
                                                         @Query("mid") Long mid);

    /**
     * Fetches a song list by a string tab id placed in the path, with no account parameters.
     */
    @GET("audio/music-service-c/firstpage/hit-songs/{tabId}")
    ApiCall<GeneralResponse<MenuDetailPage>> getEditorRecommendedSongList(@Path("tabId") String tabId);

    /**
     * Adds a menu to the account's collection through a GET request; mid and access_key name the
     * account, and the result body is a String.
     */
    @GET("audio/music-service-c/menucollect/add")
    ApiCall<GeneralResponse<String>> collectMenu(
            @Query("mid") Long mid,
            @Query("menuId") long menuId,
            @Query("access_key") String accessKey);

    /**
     * Same three parameters as collectMenu, for removing a menu from the collection.
     */
    @GET("audio/music-service-c/menucollect/del")
    ApiCall<GeneralResponse<String>> unCollectMenu(
            @Query("mid") Long mid,
            @Query("menuId") long menuId,
            @Query("access_key") String accessKey);

    /**
     * Returns the menu category list; MenuRemoteDataSource calls it from getMenuCategories.
     */
    @GET("audio/music-service-c/categroies/menucate")
    ApiCall<GeneralResponse<List<MenuCategory>>> getMenuCategoryList(
            @Query("access_key") String accessKey);

    /**
     * Hit album category list, reached through getMenuGroups.
     */
    @GET("audio/music-service-c/categroies/hit-pmenucate")
    ApiCall<GeneralResponse<List<MenuCategory>>> getAlbumHotProjectList(
            @Query("access_key") String accessKey);

    /**
     * Album category list, reached through getMenuFilters.
     */
    @GET("audio/music-service-c/categroies/pmenucate")
    ApiCall<GeneralResponse<List<MenuCategory>>> getAlbumCategoryList(
            @Query("access_key") String accessKey);

    @GET("audio/music-service-c/categroies/missevan")
    ApiCall<GeneralResponse<List<MenuCategory>>> getMissEvanCategoryList(
            @Query("access_key") String accessKey);

    @GET("audio/music-service-c/menus/missevan")
    ApiCall<GeneralResponse<MenuListPage>> getMissEvanMenus(@Query("cateId") Integer cateId,
                                                            @Query("itemId") Integer itemId,
                                                            @Query("orderBy") Integer orderBy,
                                                            @Query("orderType") int orderType,
                                                            @Query("pageNum") Integer pageNum,
                                                            @Query("pageSize") Integer pageSize);

    /**
     * One of two POST calls here. It adds several songs to several collections in one request,
     * with song_ids and collection_ids as comma-separated strings built by
     * MenuRemoteDataSource.joinIds; for example, songs [3, 7] become "3,7". All values travel in
     * the query string, since no request body is declared.
     */
    @POST("audio/music-service-c/collections/songs/batch")
    ApiCall<GeneralResponse<String>> favoriteSelectedSongs(@Query("mid") long mid,
                                                           @Query("access_key") String accessKey,
                                                           @Query("song_ids") String songIds,
                                                           @Query("collection_ids") String collectionIds);

    /**
     * Lists the sub-category tags of one menu, keyed by the path id alone.
     */
    @GET("audio/music-service-c/tags/menus/{menu_id}")
    ApiCall<GeneralResponse<List<MenuCategory.MenuSubCategory>>> getMenuSubCategoryList(
            @Path("menu_id") long menuId);

    /**
     * Fetches a menu's info; parameter order here is mid then access_key, the reverse of
     * getSongList, so positional callers must match it.
     */
    @GET("audio/music-service-c/menus/info/{menusId}")
    ApiCall<GeneralResponse<MenuInfo>> getMenuInfo(@Path("menusId") long menusId,
                                                   @Query("mid") Long mid,
                                                   @Query("access_key") String accessKey);

    /**
     * Lists the bangumi linked to a menu, paged with pn and ps.
     */
    @GET("audio/music-service-c/menus/bangumi/{menusId}")
    ApiCall<GeneralResponse<List<Bangumi>>> getBangumiList(@Path("menusId") long menusId,
                                                           @Query("pn") int pageNum,
                                                           @Query("ps") int pageSize);

    /**
     * Hit category list for menus; like getAlbumHitCate below it, it takes no account parameters.
     */
    @GET("audio/music-service-c/categroies/menu-hit-cate")
    ApiCall<GeneralResponse<List<MenuCategory>>> getMenuHitCate();

    @GET("audio/music-service-c/categroies/pgc-hit-cate")
    ApiCall<GeneralResponse<List<MenuCategory>>> getAlbumHitCate();

    /**
     * Pages the songs of a user-created collection. The collection id is sent twice, once in the
     * path and once as the collection_id query, from two separate arguments, and
     * MenuRemoteDataSource passes the same folder id to both. sort, page_index and page_size
     * control order and paging.
     */
    @GET("audio/music-service-c/collections/{collection_id}/songs")
    ApiCall<GeneralResponse<FavoriteSongs>> getUserCreatedMenuSongList(@Path("collection_id") long menuId,
                                                                           @Query("mid") long uid,
                                                                           @Query("collection_id") long collectionId,
                                                                           @Query("access_key") String accessKey,
                                                                           @Query("sort") int sort,
                                                                           @Query("page_index") int page,
                                                                           @Query("page_size") int pageSize);

    /**
     * Fetches a user-created collection's info; here access_key comes before mid, unlike
     * getUserCreatedMenuSongList.
     */
    @GET("audio/music-service-c/collections/{collection_id}")
    ApiCall<GeneralResponse<FavoriteFolder>> getUserCreatedMenuInfo(@Path("collection_id") long menuId,
                                                                @Query("access_key") String accessKey,
                                                                @Query("mid") long uid);

    /**
     * Deletes a user-created collection by POST, again taking the collection id both as the path
     * segment and as a query parameter.
     */
    @POST("audio/music-service-c/collections/{collection_id}/del")
    ApiCall<GeneralResponse<String>> deleteUserCreatedMenu(
            @Path("collection_id") long menuId,
            @Query("mid") long uid,
            @Query("collection_id") long collectionId,
            @Query("access_key") String accessKey);
}

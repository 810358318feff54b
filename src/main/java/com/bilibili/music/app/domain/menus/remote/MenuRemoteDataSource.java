/*
 * Implements MenuDataSource as a single shared instance that turns each request into a
 * MenuApiService call. The call is either wrapped as an Observable through RxApiUtils, or enqueued
 * with a MusicApiCallback and then returned to the caller. Methods that need an account read the
 * access token and mid from the account service through MusicContext at call time, so the values
 * belong to whoever is signed in when the method runs. Without a token the access key stays empty;
 * some methods then also send a zero mid, while others read mid regardless. The instance also
 * carries a PublishSubject that relays menu selections from setMenuSelection to subscribers of
 * getCurrentMenu.
 */
package com.bilibili.music.app.domain.menus.remote;

import app.player.ApiCall;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.favorite.FavoriteSongs;
import com.bilibili.music.app.domain.menus.Bangumi;
import com.bilibili.music.app.domain.menus.MenuCategory;
import com.bilibili.music.app.domain.menus.MenuDataSource;
import com.bilibili.music.app.domain.menus.MenuDetailPage;
import com.bilibili.music.app.domain.menus.MenuInfo;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.menus.MenuReference;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MenuRemoteDataSource implements MenuDataSource {

    /**
     * volatile makes the fully constructed instance visible to other threads once it is assigned,
     * which the unlocked first check in getInstance relies on.
     */
    private static volatile MenuRemoteDataSource instance = null;

    /**
     * Created once in the constructor and shared by every network method.
     */
    private MenuApiService apiService;

    /**
     * Double-checked locking: the outer check skips the lock after the first creation, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static MenuRemoteDataSource getInstance() {
        if (instance == null) {
            synchronized (MenuRemoteDataSource.class) {
                if (instance == null) {
                    instance = new MenuRemoteDataSource();
                }
            }
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to get the object; the service proxy is built here
     * once rather than on each call.
     */
    private MenuRemoteDataSource() {
        apiService = ServiceFactory.create(MenuApiService.class);
    }

    @Override
    public Observable<MenuListPage> getEditorMenus(int categoryId, int subCateId, int orderBy,
                                                   int orderType, int pageNum, int pageSize) {
        // The six ints are boxed into the service's Integer parameters, so none of them is null on
        // this path.
        return RxApiUtils.toObservable(apiService.getSongMenus(categoryId, subCateId, orderBy,
                orderType, pageNum, pageSize));
    }

    @Override
    public Observable<MenuListPage> getHotMenus(int cateId, int itemId, int orderBy, int orderType, int pageNum, int pageSize) {
        // getHotMenus maps to the getAlbums endpoint, with the same argument order.
        return RxApiUtils.toObservable(apiService.getAlbums(cateId, itemId, orderBy, orderType,
                pageNum, pageSize));
    }

    @Override
    public Observable<MenuListPage> getNewMenus(int cateId, int itemId, int orderBy, int orderType, int pageNum, int pageSize) {
        // getNewMenus maps to the getHotAlbums endpoint.
        return RxApiUtils.toObservable(apiService.getHotAlbums(cateId, itemId, orderBy, orderType,
                pageNum, pageSize));
    }

    @Override
    public Observable<List<MenuListPage.Menu>> getMenusOfUser(long bangumiId, int pageNum, int pageSize) {
        // The id given is a bangumi id, sent as the bangumi query.
        return RxApiUtils.toObservable(apiService.getMenusByBangumi(bangumiId, pageNum, pageSize));
    }

    @Override
    public Observable<MenuDetailPage> getMenuDetail(long id) {
        // Defaults kept when no token is present; uid is later boxed into the service's Long mid.
        String accessKey = "";
        long uid = 0;
        // The account's access key is sent as access_key and its mid as mid.
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getAccessToken().accessKey;
            uid = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getMid();
        }
        return RxApiUtils.toObservable(apiService.getSongList(id, accessKey, uid));
    }

    @Override
    public Observable<MenuDetailPage> getMenuDetailByName(String editorPlaylistId) {
        return RxApiUtils.toObservable(apiService.getEditorRecommendedSongList(editorPlaylistId));
    }

    /**
     * Starts the request asynchronously with enqueue and returns that same ApiCall, so the result
     * reaches the caller only through the callback.
     */
    @Override
    public ApiCall<GeneralResponse<String>> collectMenu(long menuId, MusicApiCallback<String> callback) {
        String accessKey = "";
        long uid = 0;
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getAccessToken().accessKey;
            uid = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getMid();
        }
        // The service takes uid, menuId, accessKey in that order, unlike this method's own
        // argument order.
        ApiCall<GeneralResponse<String>> call = apiService.collectMenu(uid, menuId, accessKey);
        call.enqueue(callback);
        return call;
    }

    /**
     * Same credential lookup and enqueue pattern as collectMenu, aimed at the remove endpoint.
     */
    @Override
    public ApiCall<GeneralResponse<String>> cancelCollectMenu(long menuId, MusicApiCallback<String> callback) {
        String accessKey = "";
        long uid = 0;
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getAccessToken().accessKey;
            uid = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getMid();
        }
        ApiCall<GeneralResponse<String>> call = apiService.unCollectMenu(uid,menuId, accessKey);
        call.enqueue(callback);
        return call;
    }

    @Override
    public Observable<List<MenuCategory>> getMenuCategories() {
        // Only the access key is needed here; with no token the empty default is sent.
        String accessKey = "";
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getAccessToken().accessKey;
        }
        return RxApiUtils.toObservable(apiService.getMenuCategoryList(accessKey));
    }

    @Override
    public Observable<List<MenuCategory>> getMenuGroups() {
        String accessKey = "";
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getAccessToken().accessKey;
        }
        // getMenuGroups reads the hit album category endpoint.
        return RxApiUtils.toObservable(apiService.getAlbumHotProjectList(accessKey));
    }

    @Override
    public Observable<List<MenuCategory>> getMenuFilters() {
        String accessKey = "";
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getAccessToken().accessKey;
        }
        // getMenuFilters reads the album category endpoint.
        return RxApiUtils.toObservable(apiService.getAlbumCategoryList(accessKey));
    }

    @Override
    public Observable<MenuListPage> getFilteredMenus(int cateId, int itemId, int orderBy,
                                                     int orderType, int pageNum, int pageSize) {
        // getFilteredMenus maps to the missevan menu endpoint, with no credentials attached.
        return RxApiUtils.toObservable(apiService.getMissEvanMenus(cateId, itemId, orderBy,
                orderType, pageNum, pageSize));
    }

    @Override
    public ApiCall addSongsToMenu(List<Long> songsId, List<Long> menuId, MusicApiCallback<String> callback) {
        String accessKey = "";
        long uid = 0;
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getAccessToken().accessKey;
            uid = MusicContext.ensureTracker().createRouter()
                    .getAccountService().getMid();
        }
        // Both id lists are flattened by joinIds; for example, songsId [3, 7] and menuId [12] go
        // out as "3,7" and "12", and a null or empty list becomes an empty string instead of
        // failing.
        ApiCall<GeneralResponse<String>> call = apiService.favoriteSelectedSongs(uid, accessKey,
                joinIds(songsId), joinIds(menuId));
        call.enqueue(callback);
        return call;
    }

    @Override
    public Observable<List<MenuCategory.MenuSubCategory>> getMenuSubCategories(long menuId) {
        return RxApiUtils.toObservable(apiService.getMenuSubCategoryList(menuId));
    }

    public Observable<MenuInfo> getMenuInfo(long menuId) {
        // Here mid is read whether or not a token is present. Only the access key depends on the
        // token.
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = "";
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey;
        }
        // mid comes from a primitive long boxed into Long, so it is never null here.
        return RxApiUtils.toObservable(apiService.getMenuInfo(menuId, mid, accessKey));
    }

    public Observable<List<Bangumi>> getBangumiList(long menusId, int pageNum, int pageSize) {
        return RxApiUtils.toObservable(apiService.getBangumiList(menusId, pageNum, pageSize));
    }

    /**
     * Belongs to the single instance, so every subscriber shares it; a PublishSubject replays
     * nothing, so a subscriber sees only the selections made after it subscribes.
     */
    private PublishSubject<MenuReference> eventSubject = PublishSubject.create();

    @Override
    public Observable<MenuReference> getCurrentMenu() {
        // asObservable hides the subject, so subscribers can watch selections but cannot push
        // their own; setMenuSelection is the only producer.
        return eventSubject.asObservable();
    }

    @Override
    public void setMenuSelection(MenuReference ref) {
        // Delivered on the calling thread to the current subscribers; with none subscribed, the
        // reference is dropped.
        eventSubject.onNext(ref);
    }

    @Override
    public Observable<List<MenuCategory>> getMenuSorts() {
        // getMenuSorts reads the menu hit categories, and getMenuTags below reads the album hit
        // categories.
        return RxApiUtils.toObservable(apiService.getMenuHitCate());
    }

    @Override
    public Observable<List<MenuCategory>> getMenuTags() {
        return RxApiUtils.toObservable(apiService.getAlbumHitCate());
    }

    @Override
    public Observable<FavoriteSongs> getFavoriteSongs(long folderId, int page, int pageSize) {
        // mid is read whether or not a token is present, unlike the collect calls.
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = "";
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey;
        }
        // folderId fills both the path and the collection_id query, and sort is fixed at 1; page
        // and pageSize pass straight through as page_index and page_size.
        return RxApiUtils.toObservable(apiService.getUserCreatedMenuSongList(folderId, mid, folderId, accessKey,
                1, page, pageSize));
    }

    @Override
    public Observable<FavoriteFolder> getFavoriteFolder(long folderId) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        String accessKey = "";
        if (MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null) {
            accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey;
        }
        // Same credential reads as getFavoriteSongs, passed in the service's order: folderId,
        // accessKey, mid.
        return RxApiUtils.toObservable(apiService.getUserCreatedMenuInfo(folderId, accessKey, mid));
    }

    // Joins the ids into a comma-separated string; empty for a null or empty list.
    private String joinIds(List<Long> songsId) {
        StringBuilder sb = new StringBuilder();

        if (songsId != null && !songsId.isEmpty()) {
            // A comma follows every element except the last, so [3, 7, 12] gives "3,7,12" with no
            // trailing comma, and a single id gives just that id.
            for (int i = 0; i < songsId.size(); i++) {
                sb.append(songsId.get(i));
                if (i != songsId.size() - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }
}

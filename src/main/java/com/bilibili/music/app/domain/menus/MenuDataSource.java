/*
 * Menu and favourite data access, by editor, hot, new or filtered listings, detail by id or name,
 * user menus, favourites and category lists. Reads return RxJava Observables. Collecting,
 * uncollecting and adding songs take a MusicApiCallback and return an ApiCall instead. The list
 * queries share one argument pattern: two category ids, order, range, then page number and page
 * size.
 */
package com.bilibili.music.app.domain.menus;

import app.player.ApiCall;

import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.favorite.FavoriteSongs;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import rx.Observable;

public interface MenuDataSource {

    /**
     * category and subcategory pick the filter, order and range pick the sort, and pageNumber and
     * itemsPerPage page the results.
     */
    Observable<MenuListPage> getEditorMenus(int category, int subcategory, int order, int range, int pageNumber, int itemsPerPage);

    Observable<MenuDetailPage> getMenuDetail(long id);

    Observable<List<MenuListPage.Menu>> getMenusOfUser(long userId, int pageNumber, int itemsPerPage);

    Observable<MenuDetailPage> getMenuDetailByName(String name);

    void setMenuSelection(MenuReference menu);
    
    /**
     * Unlike the Observable methods, the result arrives through callback. The returned ApiCall is
     * the handle for the request.
     */
    ApiCall<GeneralResponse<String>> cancelCollectMenu(long menuId, MusicApiCallback<String> callback);

    Observable<List<MenuCategory>> getMenuTags();

    Observable<MenuListPage> getHotMenus(int smartCategoryIndex, int categoryId, int order, int range, int pageNum, int pageSize);

    Observable<List<MenuCategory.MenuSubCategory>> getMenuSubCategories(long categoryId);

    Observable<FavoriteSongs> getFavoriteSongs(long id, int pageNumber, int itemsPerPage);

    ApiCall<GeneralResponse<String>> collectMenu(long id, MusicApiCallback<String> callback);

    Observable<List<MenuCategory>> getMenuFilters();

    Observable<MenuListPage> getFilteredMenus(int selectedTagId, int selectedSubtagId,
                                              int order, int range, int pageNum, int pageSize);

    /**
     * 歌曲添加至个人歌单
     *
     * @param menuIds  歌单id的LIST
     * @param audioIds 歌曲的ID的LIST
     * @return call
     */
    ApiCall addSongsToMenu(List<Long> menuIds, List<Long> audioIds, MusicApiCallback<String> callback);

    /**
     * The selection passed to setMenuSelection can be read back here as a stream.
     */
    Observable<MenuReference> getCurrentMenu();

    Observable<List<MenuCategory>> getMenuCategories();

    Observable<MenuListPage> getNewMenus(int smartCategoryIndex, int subtagId, int order, int range, int pageNum, int pageSize);

    Observable<List<MenuCategory>> getMenuSorts();
    Observable<List<MenuCategory>> getMenuGroups();

    Observable<FavoriteFolder> getFavoriteFolder(long folderId);
}

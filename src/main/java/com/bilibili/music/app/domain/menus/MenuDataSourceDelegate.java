/*
 * MenuDataSource that forwards calls with unchanged arguments to the MenuDataSource that
 * MenuRemoteDataSource.getInstance() returns. Callers depend on the interface, so the backing
 * source can change by changing one field. The Observable or ApiCall that comes back is the
 * delegate's own object.
 */
package com.bilibili.music.app.domain.menus;

import app.player.ApiCall;

import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.favorite.FavoriteSongs;
import com.bilibili.music.app.domain.menus.remote.MenuRemoteDataSource;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import rx.Observable;

public class MenuDataSourceDelegate implements MenuDataSource {

    /**
     * Set once, when the object is created. Package-private, so code in the same package can swap
     * in another source, for example a fake in tests.
     */
    MenuDataSource delegate = MenuRemoteDataSource.getInstance();
    @Override
    public Observable<MenuListPage> getEditorMenus(int selectedCategory, int selectedSubCategoryId, int selectedOrder, int selectedOrderType, int pageNum, int pageSize) {
        return delegate.getEditorMenus(selectedCategory, selectedSubCategoryId, selectedOrder, selectedOrderType, pageNum, pageSize);
    }

    @Override
    public Observable<MenuListPage> getHotMenus(int selectedCategory, int selectedSubCategoryId, int selectedOrder, int selectedOrderType, int pageNum, int pageSize) {
        return delegate.getHotMenus(selectedCategory, selectedSubCategoryId, selectedOrder, selectedOrderType, pageNum, pageSize);
    }

    @Override
    public Observable<MenuListPage> getNewMenus(int selectedCategory, int selectedSubCategoryId, int selectedOrder, int selectedOrderType, int pageNum, int pageSize) {
        return delegate.getNewMenus(selectedCategory, selectedSubCategoryId, selectedOrder, selectedOrderType, pageNum, pageSize);
    }

    @Override
    public Observable<List<MenuListPage.Menu>> getMenusOfUser(long vmid, int pageNum, int pageSize) {
        return delegate.getMenusOfUser(vmid, pageNum, pageSize);
    }

    @Override
    public Observable<MenuDetailPage> getMenuDetail(long id) {
        return delegate.getMenuDetail(id);
    }

    @Override
    public Observable<MenuDetailPage> getMenuDetailByName(String mConfigName) {
        return delegate.getMenuDetailByName(mConfigName);
    }

    @Override
    public ApiCall<GeneralResponse<String>> collectMenu(long menuId, MusicApiCallback<String> callback) {
        return delegate.collectMenu(menuId, callback);
    }

    @Override
    public ApiCall<GeneralResponse<String>> cancelCollectMenu(long menuId, MusicApiCallback<String> callback) {
        return delegate.cancelCollectMenu(menuId, callback);
    }

    @Override
    public Observable<List<MenuCategory>> getMenuCategories() {
        return delegate.getMenuCategories();
    }

    @Override
    public Observable<List<MenuCategory>> getMenuTags() {
        return delegate.getMenuTags();
    }

    @Override
    public Observable<List<MenuCategory>> getMenuFilters() {
        return delegate.getMenuFilters();
    }

    @Override
    public Observable<MenuListPage> getFilteredMenus(int selectedCategory, int selectedSubCategoryId, int selectedOrder, int selectedOrderType, int pageNum, int pageSize) {
        return delegate.getFilteredMenus(selectedCategory, selectedSubCategoryId, selectedOrder, selectedOrderType, pageNum, pageSize);
    }

    @Override
    public ApiCall addSongsToMenu(List<Long> menuIds, List<Long> audioIds, MusicApiCallback<String> callback) {
        return delegate.addSongsToMenu(menuIds, audioIds, callback);
    }

    @Override
    public Observable<List<MenuCategory.MenuSubCategory>> getMenuSubCategories(long categoryId) {
        return delegate.getMenuSubCategories(categoryId);
    }

    @Override
    public Observable<MenuReference> getCurrentMenu() {
        return null;
    }

    @Override
    public void setMenuSelection(MenuReference item) {

    }

    @Override
    public Observable<List<MenuCategory>> getMenuSorts() {
        return delegate.getMenuSorts();
    }

    @Override
    public Observable<List<MenuCategory>> getMenuGroups() {
        return delegate.getMenuGroups();
    }

    @Override
    public Observable<FavoriteSongs> getFavoriteSongs(long menuId, int pageNum, int pageSize) {
        return delegate.getFavoriteSongs(menuId, pageNum, pageSize);
    }

    @Override
    public Observable<FavoriteFolder> getFavoriteFolder(long menuId) {
        return delegate.getFavoriteFolder(menuId);
    }
}

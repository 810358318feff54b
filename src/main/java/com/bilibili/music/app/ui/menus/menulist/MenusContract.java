package com.bilibili.music.app.ui.menus.menulist;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.menus.MenuListPage;

/**
 * Contract for the menu (or album) grid of a category: the presenter loads it page by page for a
 * category, sort and filter; the view shows loading, the menus, empty or an error.
 */
public class MenusContract {

    public interface Presenter extends LifecyclePresenter {
        void loadNextPage();

        void refresh();

        void loadMenus(int tagId, int sortType, int subCategory, int filterId, String pageType);
    }

    public interface MenusView extends Callback<Presenter> {
        boolean isNewCategory();

        void showLoading();

        void showError(boolean refresh);

        void showEmpty();

        void showMenus(MenuListPage menuListPage, boolean refresh);
    }
}

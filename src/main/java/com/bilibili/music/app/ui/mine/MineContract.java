/*
 * Defines the contract between the "mine" screen view and its presenter. The view receives its
 * presenter through the Callback it extends, then shows the user info, menu and folder sections
 * the presenter pushes; refresh asks for all sections again.
 */
package com.bilibili.music.app.ui.mine;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.favorite.FavoriteFolderListPage;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.menus.MenuReference;
import com.bilibili.music.app.domain.mine.UserInfo;

public class MineContract {
    public interface MineView extends Callback<Presenter> {
        void showUserHeader(UserInfo userInfo);
        void showUserInfo(UserInfo userInfo);
        /**
         * The updateHeader flag tells the view whether the section header should be redrawn along
         * with the page.
         */
        void showFavoriteFolders(FavoriteFolderListPage page, boolean updateHeader);
        void showMenus(MenuListPage page, boolean updateHeader);
        void showPaidSongEntry(boolean updateHeader);
        void showMenuStatus(MenuReference menuReference);
        /**
         * Returns -1 when the menu id is not on screen; the presenter uses -1 to drop the status
         * update.
         */
        int findMenuPosition(long id);
    }

    public interface Presenter extends LifecyclePresenter {
        void refresh();
    }
}

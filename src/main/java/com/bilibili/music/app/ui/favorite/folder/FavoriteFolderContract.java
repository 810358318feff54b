/*
 * Declares the two sides of the folder-list screen. `Presenter` adds refresh, sort and delete on
 * top of the load-more callback and the attach/detach lifecycle. `View2` lists the callbacks the
 * presenter uses to deliver pages, errors, change events and sort or delete results.
 */
package com.bilibili.music.app.ui.favorite.folder;

import app.player.LoadMoreScrollListener3;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.favorite.FavoriteEvent;
import com.bilibili.music.app.domain.favorite.FavoriteFolderListPage;

public class FavoriteFolderContract {

    public interface Presenter extends LoadMoreScrollListener3.LoadMoreCallback, LifecyclePresenter {

        void refresh();

        void sortFolders(String ids);

        void deleteFolders(String ids);
    }

    public interface View2 extends Callback<Presenter> {

        /**
         * When `clear` is true the page replaces the list; when false it is appended.
         */
        void showFolders(FavoriteFolderListPage result, boolean clear);

        void onFolderEvent(FavoriteEvent folder);

        void showEmpty();

        void showError(boolean clear);

        void showSortSuccess();

        void showSortFailed();

        void showDeleteSuccess();

        void showErrorToast(Throwable throwable);
    }
}

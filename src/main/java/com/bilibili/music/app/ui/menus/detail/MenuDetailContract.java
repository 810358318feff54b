/*
 * Declares only the view and presenter interfaces for the menu detail screen, with no behaviour.
 * The View receives display calls: songs, categories, loading, empty, error, retry, progress and
 * quality states. It extends Callback parameterized by Presenter. The Presenter extends
 * LifecyclePresenter and AudioQualityListener and takes requests to load, refresh, collect and add
 * songs, mostly keyed by menu id.
 */
package com.bilibili.music.app.ui.menus.detail;

import app.player.AudioQualityListener;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.menus.MenuCategory;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import java.util.ArrayList;
import java.util.List;

public class MenuDetailContract {
    /**
     * All View methods return void except isCollected, the one query a presenter can put to the
     * view.
     */
    public interface View extends Callback<Presenter> {
        void showCategories(List<MenuCategory.MenuSubCategory> categories);

        void showSongs(List<SongDetail> songs);

        void showMenu(MenuListPage.Menu menu);

        void showTitle(String title);

        void showLoadError(Throwable t);

        void showLoading();

        void showEmpty();

        void hideEmpty();

        void showMoreSongs(List<SongDetail> songs);

        void showCollectSuccess();

        void onRefreshComplete();

        /**
         * Takes the list of qualities together with the id of the current one.
         */
        void showQualities(ArrayList<AudioQuality> audioQualities, int currentAudioQualityId);

        void showResult(boolean success, Throwable t);

        void showError(Throwable t);

        void showProgress();

        void showRetry();

        void showNetworkError();

        void showSuccess();

        void hideRetry();

        void hideProgress();

        void showContent();

        void hideLoading();

        void showFavoriteFolder(FavoriteFolder result);

        boolean isCollected();

        void finishView();
    }

    /**
     * Declared protected, so it is visible within this package and to subclasses of
     * MenuDetailContract.
     */
    protected interface Presenter extends LifecyclePresenter, AudioQualityListener {
        void loadMenu(long menuId);

        void loadMenuWithSource(long menuId, String from);

        void loadMenuWithTitle(String title, long menuId);

        void loadDetail();

        void addSongs(List<SongDetail> songs);

        void collectMenu();

        void addSongsToFolders(List<SongDetail> songs, List<FavoriteFolder> list);

        void removeMenu(long menuId);

        void addSongsToMenu(List<SongDetail> songs, long menuId);

        void refresh();

        /**
         * The only Presenter method that returns a value rather than starting work.
         */
        boolean containsSong(List<SongDetail> songs, SongDetail detail);
    }
}

/*
 * Defines the two sides of the music home screen. The Presenter loads the home page, paged
 * sections, a play-all list and follow changes. The HomeView renders those results and shows the
 * dialogs and toasts. A presenter receives its view in its constructor and hands itself back
 * through the Callback's onResult. A section's sort value travels down with each load request and
 * comes back to the view to toggle that section's state.
 */
package com.bilibili.music.app.ui.home;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.home.bean.HomePage;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.List;

public interface MusicHomeContract {
    interface Presenter extends LifecyclePresenter {
        void refresh();

        void loadSongs(int sort);

        void loadSongsPage(int sort, int page);

        /**
         * followed is the current state: true asks for confirmation and then unfollows, false
         * follows at once; a user who is not logged in is sent to login instead.
         */
        void toggleFollow(long aid, boolean followed);

        /**
         * 请求全部歌曲
         */
        void playAll(int sort);

        void loadMenus(int sort);

        void loadRecommendMenus(int sort);

        void loadHotMenus(int sort);

        void loadVideos(int sort);
    }

    interface HomeView extends Callback<Presenter> {
        void showRefreshing();

        void hideRefreshing();

        void showHomePage(HomePage page, boolean fromCache);

        void showSongs(List<SongDetail> songs);

        void showSongsAt(List<SongDetail> songs, int sort);

        void showVideos(List<VideoBean> videoBeans);

        void showMenus(List<MenuListPage.Menu> menus);

        void showFavoriteMenus(List<MenuListPage.Menu> menus);

        void showPlaylists(List<MenuListPage.Menu> menus);

        void playAllSongs(List<MediaSource> items);

        void showSection(int sort);

        void showSectionMore(int sort);

        /**
         * The presenter passes true when content is already on screen, and the fragment then shows
         * a toast; false means a full-page error view.
         */
        void showLoadError(boolean shown);

        void showLoadingDialog();

        void hideLoadingDialog();

        void openPlayer();

        void showFollowResult(boolean success, boolean upperLimit, boolean followed);

        void setFollowed(long uid, boolean followed);

        void confirmUnfollow(Runnable runnable);

        /**
         * Bits 8-11 of sort pick the section kind; page is only forwarded for paged category
         * songs.
         */
        void handleAction(int sort, int page);

        void reloadPage();

        Presenter getPresenter2();
    }
}
